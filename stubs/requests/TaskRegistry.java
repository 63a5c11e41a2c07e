// Stand-in for requests.TaskRegistry: not served by any registry; only the members this app calls.
package requests;

import java.util.HashSet;
import java.util.Set;

public class TaskRegistry {
    public final Set<TaskToken> active = new HashSet<>();

    public void release(TaskToken token) {
        active.remove(token);
    }
}
