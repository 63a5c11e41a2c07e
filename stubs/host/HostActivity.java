// Stand-in for host.HostActivity: not served by any registry; only the members this app calls.
package host;

import android.app.Activity;

public class HostActivity extends Activity {
    /** Performs the host's back-press handling. */
    public static void superOnBackPressed(HostActivity host) {
        host.onBackPressed();
    }
}
