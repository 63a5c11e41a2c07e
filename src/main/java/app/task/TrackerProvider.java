/*
 * One static TaskTracker, so every caller of getTracker shares the same set.
 */
package app.task;

/** Hands out the one TaskTracker. */
public final class TrackerProvider {
    public static final TrackerProvider instance = new TrackerProvider();
    private final TaskTracker tracker = new TaskTracker();

    public TaskTracker getTracker() {
        return tracker;
    }
}
