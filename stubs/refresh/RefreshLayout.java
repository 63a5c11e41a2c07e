// Stand-in for refresh.RefreshLayout: not served by any registry; only the members this app calls.
package refresh;

public class RefreshLayout {
    public int status;
    public ScrollChecker scrollChecker = new ScrollChecker();
    public boolean autoRefresh;
    public boolean refreshCompleteNotified;

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public void notifyRefreshComplete() {
        refreshCompleteNotified = true;
    }
}
