/*
 * Runs one HTTP download per pending task. start looks the task up by URL in the shared pending
 * queue and downloads it on a new thread. download streams the response into the task's file,
 * updating the task's byte counts and status. The copy loop checks the status of the task's
 * request, so a pause set from another thread stops the copy between buffers. Each outcome takes
 * the task out of the pending queue and tells its listener; a finished download is also recorded
 * in TaskLog.
 */
package app.task;

import util.TaskLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The HTTP download itself: fetches a pending task's URL into its file, reporting to the task's listener. */
public final class DownloadEngine {

    /** Starts the pending task for url on its own thread; false when no such task waits. */
    public boolean start(String url, String path, boolean pathIsDirectory, int priority) {
        // The task must already be queued; the first one with an equal URL is used, and its own
        // fields decide the target file.
        DownloadTask task = TaskQueues.pending.find(url);
        if (task == null) {
            return false;
        }
        Thread thread = new Thread(() -> download(task));
        // The offset from normal priority is clamped to the thread range 1..10. For example,
        // priority 3 gives 8, priority 9 gives 10 and -7 gives 1.
        thread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + priority)));
        thread.start();
        return true;
    }

    void download(DownloadTask task) {
        File target = task.file();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
            // timeout is in seconds; 0 gives HttpURLConnection no timeout at all.
            conn.setConnectTimeout(task.timeout * 1000);
            conn.setReadTimeout(task.timeout * 1000);
            // Any non-2xx code fails through the catch below. For example, 404 / 100 is 4.
            if (conn.getResponseCode() / 100 != 2) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // -1 when the server sends no length.
            task.total = conn.getContentLengthLong();
            task.status = DownloadTask.RUNNING;
            // A failed mkdirs shows up as the FileOutputStream exception, which then goes to the
            // catch.
            target.getParentFile().mkdirs();
            long lastNotice = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    // Checked before each buffer is written. A pause leaves the bytes already
                    // written in the file and returns before the completion mark.
                    if (task.request.status == DownloadTask.PAUSED) {
                        task.status = DownloadTask.PAUSED;
                        TaskQueues.pending.remove(task);
                        task.notifyListener();
                        return;
                    }
                    out.write(buffer, 0, n);
                    task.soFar += n;
                    long now = System.currentTimeMillis();
                    // Notices are throttled. With delay 500, reads within 499 ms of the last
                    // notice stay quiet. lastNotice starts at 0, so the first buffer always
                    // notifies.
                    if (task.showProgress && now - lastNotice >= task.config.options.delay) {
                        lastNotice = now;
                        task.notifyListener();
                    }
                }
            }
            conn.disconnect();
            // Status and the TaskLog mark are set before the listener hears, so it sees COMPLETE.
            task.status = DownloadTask.COMPLETE;
            TaskLog.markFinished(task.getId(), target.getPath());
            TaskQueues.pending.remove(task);
            task.notifyListener();
        } catch (Exception e) {
            // Every exception, including the HTTP status one, sets hasError and goes through fail,
            // which removes the task, stores the error and sets FAILED.
            task.hasError = true;
            TaskQueues.pending.fail(task, task.request.toError(e));
        }
    }
}
