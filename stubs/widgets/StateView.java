// Stand-in for widgets.StateView: not served by any registry; only the members this app calls.
package widgets;

import android.content.Context;
import android.view.View;

public class StateView extends View {
    public Runnable pendingRunnable;

    public StateView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
