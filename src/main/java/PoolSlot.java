/**
 * One of ObjectPool's worker threads: takes queued tasks in order and runs them.
 */
final class PoolSlot implements Runnable {
    private final ObjectPool pool;

    PoolSlot(ObjectPool pool) {
        this.pool = pool;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        while (true) {
            // On a null task the worker sleeps 20 ms and asks again; an interrupt during that
            // sleep ends the thread.
            Task task = ObjectPool.dequeueOf(this.pool);
            if (task == null) {
                try {
                    Thread.sleep(20L);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            try {
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
