// Stand-in for androidx.lifecycle.u3158jpb_2 (obfuscated lifecycle event enum): not served by any registry; only the members this app calls.
package androidx.lifecycle;

public enum u3158jpb_2 {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
}
