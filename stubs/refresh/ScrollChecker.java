// Stand-in for refresh.ScrollChecker: not served by any registry; only the members this app calls.
package refresh;

public class ScrollChecker {
    public boolean running;
}
