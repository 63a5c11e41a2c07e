// Stand-in for androidx.activity.u3156jpb_2 (obfuscated shrunk class): not served by any registry; only the members this app calls.
package androidx.activity;

import host.HostActivity;

public class u3156jpb_2 {
    /** Performs the host's back-press handling. */
    public static void ㅒjpb(HostActivity host) {
        host.onBackPressed();
    }
}
