// Stand-in for scheduler.DelayScheduler: not served by any registry; only the members this app calls.
package scheduler;

public class DelayScheduler {
    /** Nanoseconds to wait before the next run, 0 or less to run at once, -1 when no work is left. */
    public long nextDelay(long nowNanos) {
        return -1L;
    }
}
