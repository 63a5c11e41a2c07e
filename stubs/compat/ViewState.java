// Stand-in for compat.ViewState: not served by any registry; only the members this app calls.
package compat;

import java.util.WeakHashMap;

public class ViewState {
    public static WeakHashMap animators = new WeakHashMap();
}
