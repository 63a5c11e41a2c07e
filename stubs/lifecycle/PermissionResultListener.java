// Stand-in for lifecycle.PermissionResultListener: not served by any registry; only the members this app calls.
package lifecycle;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
