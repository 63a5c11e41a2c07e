package app.task;

import error.TaskError;

import java.util.ArrayList;

/** Download tasks waiting for or running in the engine. */
public final class TaskQueue {
    public final ArrayList<DownloadTask> tasks = new ArrayList<>();

    public synchronized void add(DownloadTask task) {
        tasks.add(task);
    }

    public synchronized DownloadTask find(String url) {
        for (DownloadTask task : tasks) {
            if (task.url.equals(url)) {
                return task;
            }
        }
        return null;
    }

    public synchronized void remove(DownloadTask task) {
        tasks.remove(task);
    }

    /** Takes the task out and tells its listener it failed. */
    public void fail(DownloadTask task, TaskError error) {
        remove(task);
        task.error = error;
        task.status = DownloadTask.FAILED;
        task.notifyListener();
    }
}
