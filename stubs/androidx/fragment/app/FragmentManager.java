// Stand-in for androidx.fragment.app.FragmentManager, whose execPendingActions is private to its library: only the members this app calls.
package androidx.fragment.app;

public class FragmentManager {
    public boolean allowStateLoss;

    public void execPendingActions(boolean allowStateLoss) {
        this.allowStateLoss = allowStateLoss;
    }
}
