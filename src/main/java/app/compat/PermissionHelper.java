package app.compat;

import android.app.Activity;

/** Asks Android for runtime permissions (request code 1, answered in onRequestPermissionsResult). */
public final class PermissionHelper {

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 1);
    }
}
