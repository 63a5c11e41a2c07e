// Stand-in for the obfuscated lifecycle registry type held by androidx.lifecycle.u3132jpb_2: not served by any registry; only the members this app calls.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class EventSink {
    public final List<u3158jpb_2> events = new ArrayList<>();

    public void ㅒjpb(u3158jpb_2 event) {
        events.add(event);
    }
}
