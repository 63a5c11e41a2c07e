// Stand-in for compat.ViewAnimation: not served by any registry; only the members this app calls.
package compat;

import android.view.View;

public class ViewAnimation {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
