// Stand-in for requests.RequestTracker: not served by any registry; only the members this app calls.
package requests;

import java.util.HashMap;

public class RequestTracker {
    public static class Holder {
        public Object registry = new TaskRegistry();
    }

    public Holder holder = new Holder();
    public HashMap<Integer, Object> pending = new HashMap<>();
}
