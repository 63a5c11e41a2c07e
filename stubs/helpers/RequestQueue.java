// Stand-in for helpers.RequestQueue: not served by any registry; only the members this app calls.
package helpers;

import callbacks.GrantedRequest;

import java.util.concurrent.ArrayBlockingQueue;

public class RequestQueue extends ArrayBlockingQueue<GrantedRequest> {
    public RequestQueue(int capacity, boolean fair) {
        super(capacity, fair);
    }
}
