// Stand-in for lifecycle.LifecycleHook: not served by any registry; only the members this app calls.
package lifecycle;

import java.lang.reflect.Method;

public class LifecycleHook {
    public static Method stopMethodThreeArgs;
    public static Method stopMethodTwoArgs;
}
