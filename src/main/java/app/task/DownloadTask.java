/*
 * Describes one download: URL, target folder and file name, timeout, progress throttle and
 * listener, plus the status and byte counts the engine writes from its thread. A new task targets
 * the app's external pictures folder, with a name guessed from the URL. execute makes a fresh
 * DownloadRequest and runs TaskRunner kind 1 on a new thread. The engine calls the listener
 * through notifyListener at progress notices and at the end.
 */
package app.task;

import android.os.Environment;
import android.webkit.URLUtil;

import action.ActionListener;
import app.browser.App;
import error.TaskError;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/** A file download into the pictures folder; its listener hears progress, completion and failure. */
public final class DownloadTask {
    public static final int PENDING = 0;
    public static final int RUNNING = 1;
    public static final int COMPLETE = 2;
    public static final int FAILED = 3;
    /**
     * Same value as DownloadRequest's paused status; the engine compares the request's status with
     * it.
     */
    public static final int PAUSED = -2;
    private static final AtomicInteger ids = new AtomicInteger();

    public static final class Options {
        /** Least time between two progress notices, in ms. */
        public int delay;
    }

    public static final class Config {
        public final Options options = new Options();
    }

    /**
     * Taken from a process-wide counter, so ids start at 1 and never repeat within a process.
     */
    public final int id = ids.incrementAndGet();
    public final String url;
    public final Config config = new Config();
    public String title;
    public boolean showProgress;
    public Object extra;
    /** Connect and read timeout, in seconds. */
    public int timeout;
    public ActionListener listener;
    public boolean hasError;
    public String path;
    public boolean pathIsDirectory = true;
    public String fileName;
    public int priority;
    /**
     * Volatile because the download thread writes it while other threads read it; the same holds
     * for soFar and total.
     */
    public volatile int status = PENDING;
    public volatile long soFar;
    /**
     * Stays -1 until a response arrives, and after it too when the server sends no length.
     */
    public volatile long total = -1;
    public TaskError error;
    public DownloadRequest request;

    public DownloadTask(String url) {
        this.url = url;
        // App.instance must be set before any task is built.
        File folder = App.instance.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        this.path = folder.getPath();
        // Guessed from the URL alone, with no disposition or MIME type; for example,
        // .../files/report.txt gives report.txt.
        this.fileName = URLUtil.guessFileName(url, null, null);
    }

    public int getId() {
        return id;
    }

    /** Starts the download off the calling thread. */
    public void execute() {
        // Each call replaces request, so a pause has to target the current request.
        request = new DownloadRequest(this);
        new Thread(new TaskRunner(1, request)).start();
    }

    public boolean isComplete() {
        return status == COMPLETE;
    }

    public File file() {
        // With pathIsDirectory, the file is fileName inside path; otherwise path is the file
        // itself.
        return pathIsDirectory ? new File(path, fileName) : new File(path);
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onAction(this);
        }
    }
}
