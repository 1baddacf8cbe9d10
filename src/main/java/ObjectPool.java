/*
 * Single shared task queue with five PoolSlot workers created by init. enqueue and dequeue both
 * lock on the static lock, so tasks leave in the order they were added. getInstance returns null
 * until init has run once.
 */
import java.util.Vector;

public final class ObjectPool {
    private Vector queue;

    private static ObjectPool instance;
    // 队列同步锁
    private static byte[] lock = new byte[0];

    // 工作槽
    private PoolSlot[] slots;

    private ObjectPool() {
        this.queue = new Vector();
        this.slots = new PoolSlot[5];

        for(int i = 0; i < this.slots.length; ++i) {
            this.slots[i] = new PoolSlot(this);
        }

    }

    public final void enqueue(Task task) {
        synchronized(lock) {
            this.queue.addElement(task);
        }
    }

    private Task dequeue() {
        Task task;
        synchronized(lock) {
            if(this.queue.isEmpty()) {
                return null;
            }

            task = (Task)this.queue.elementAt(0);
            // removeElement drops the first equal entry, which is the element just read from index
            // 0.
            this.queue.removeElement(task);
        }

        return task;
    }

    public static void init() {
        if(instance == null) {
            instance = new ObjectPool();
        }

    }

    public static ObjectPool getInstance() {
        return instance;
    }

    // 供同包类访问队列
    static Vector queueOf(ObjectPool pool) {
        return pool.queue;
    }

    static Task dequeueOf(ObjectPool pool) {
        return pool.dequeue();
    }
}
