/**
 * Work queued on ObjectPool and run by one of its PoolSlot threads.
 */
public interface Task {
    /**
     * Runs on a PoolSlot thread, not on the thread that queued the task.
     */
    void run();
}
