// Stand-in for host.HostActivity: not served by any registry; only the members this app calls.
package host;

import android.app.Activity;

public class HostActivity extends Activity {
}
