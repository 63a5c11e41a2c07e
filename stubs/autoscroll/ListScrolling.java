// Stand-in for autoscroll.ListScrolling: not served by any registry; only the members this app calls.
package autoscroll;

import android.widget.AbsListView;

public class ListScrolling {
    public static void scrollListBy(AbsListView list, int y) {
        list.scrollListBy(y);
    }
}
