/*
 * Checks a permission for this process's pid and uid; the result is
 * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
 */
package app.permission;

import android.content.Context;
import android.os.Process;

/** Whether this app holds a permission. */
public final class PermissionChecker {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
