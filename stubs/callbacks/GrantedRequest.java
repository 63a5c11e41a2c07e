// Stand-in for callbacks.GrantedRequest: not served by any registry; only the members this app calls.
package callbacks;

public class GrantedRequest {
}
