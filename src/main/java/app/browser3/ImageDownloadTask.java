/*
 * Downloads the image at the URL into the app's external pictures folder under a timestamped name,
 * adds the extension RequestTracker.detectExtension finds for its content, toasts the saved path
 * and has AppConstants.scanFile register it. Any failure, such as a missing folder or a network
 * error, ends in the download-failed toast. It does network I/O, so it must run off the main
 * thread.
 */
package app.browser3;

import android.app.Activity;
import android.os.Environment;

import app.browser.R;
import app.config.AppConstants;
import app.task.RequestTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Saves the long-pressed image of the system view into the pictures folder (which = the menu item chosen). */
public final class ImageDownloadTask implements Runnable {

    public final String url;
    public final Activity activity;
    public final int which;
    public final int mode;

    public ImageDownloadTask(String url, Activity activity, int which, int mode) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    @Override
    public void run() {
        try {
            File folder = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir can return null when storage is unavailable; mkdirs then throws
            // NullPointerException, which is caught below as a failure.
            folder.mkdirs();
            File file = new File(folder, "image_" + System.currentTimeMillis());
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The extension is added only after try-with-resources has closed both streams, so
            // detection sees the whole file; if it reports png, image_123 becomes image_123.png.
            File named = new File(file.getPath() + "." + RequestTracker.detectExtension(file));
            file.renameTo(named);
            AppUtils.showToast(activity, String.format(activity.getString(R.string.image_saved), named.getPath()));
            AppConstants.scanFile(activity, named);
        } catch (Exception e) {
            AppUtils.showToast(activity, activity.getString(R.string.download_failed));
        }
    }
}
