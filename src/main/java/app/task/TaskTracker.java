/*
 * A set of DownloadTasks guarded by the tracker's own lock. DownloadTask keeps Object's equals, so
 * membership is by identity.
 */
package app.task;

import java.util.HashSet;
import java.util.Set;

/** Tasks that are being started right now. */
public final class TaskTracker {
    public final Set<DownloadTask> tasks = new HashSet<>();

    public synchronized boolean contains(DownloadTask task) {
        return tasks.contains(task);
    }

    public synchronized void track(DownloadTask task) {
        tasks.add(task);
    }

    public synchronized void release(DownloadTask task) {
        tasks.remove(task);
    }
}
