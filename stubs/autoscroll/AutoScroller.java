// Stand-in for autoscroll.AutoScroller: not served by any registry; only the members this app calls.
package autoscroll;

import android.view.View;
import android.widget.ListView;

public class AutoScroller {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public RampScroller scroller = new RampScroller();
    public View target;
    public ListView list;

    /** True while the list can still scroll in the current direction. */
    public boolean shouldAnimate() {
        int direction = (int) Math.signum(scroller.velocity);
        return list != null && direction != 0 && list.canScrollList(direction);
    }
}
