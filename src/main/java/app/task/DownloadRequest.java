package app.task;

import error.TaskError;

/** One start of a DownloadTask: status 10 new, 11 claimed by a runner, -2 paused. */
public final class DownloadRequest {
    public final DownloadTask task;
    public final Object lock = new Object();
    public volatile int status = 10;

    public DownloadRequest(DownloadTask task) {
        this.task = task;
    }

    public int getId() {
        return task.getId();
    }

    public TaskError toError(Throwable cause) {
        return new TaskError(getId(), cause);
    }
}
