// Stand-in for widgets.OverflowPresenter: not served by any registry; only the members this app calls.
package widgets;

public class OverflowPresenter {
    public boolean overflowShown;

    public boolean showOverflowMenu() {
        overflowShown = true;
        return true;
    }
}
