/**
 * Builds a FloatingReward on a pool worker thread (its animation loads there) and queues it; the
 * stage adds it on its next update through FloatingReward.flushPending.
 */
public final class SpawnTask implements Task {
    private final short[] spawnArgs;
    private final int x;
    private final int y;
    private final boolean realTime;

    public SpawnTask(short[] spawnArgs, int x, int y, boolean realTime) {
        this.spawnArgs = spawnArgs;
        this.x = x;
        this.y = y;
        this.realTime = realTime;
    }

    public final void run() {
        // The reward is only queued here. The stage adds it on its next update, so the scene's
        // actors are not changed from this thread.
        FloatingReward.queuePending(new FloatingReward(this.spawnArgs, this.x, this.y));
    }
}
