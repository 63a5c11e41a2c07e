// Stand-in for messaging.DialogMessage: not served by any registry; only the members this app calls.
package messaging;

import java.util.ArrayList;
import java.util.List;

public class DialogMessage {
    public final List<Object> sent = new ArrayList<>();

    public void send(Object message) {
        sent.add(message);
    }
}
