/*
 * Shows the message as a long toast on whatever thread calls run(), which needs a Looper; both
 * branches of the mode switch do the same.
 */
package app.config;

import android.app.Activity;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {

    public final int mode;
    public final Activity activity;
    public final String message;

    public ToastRunnable(Activity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
