// Stand-in for callbacks.GrantTracker: not served by any registry; only the members this app calls.
package callbacks;

import java.util.ArrayList;
import java.util.List;

public class GrantTracker {
    public final List<GrantedRequest> tracked = new ArrayList<>();

    public void track(GrantedRequest request) {
        tracked.add(request);
    }
}
