// Stand-in for provider.ActionView: not served by any registry; only the members this app calls.
package provider;

public class ActionView {
    public Object actionProvider;
}
