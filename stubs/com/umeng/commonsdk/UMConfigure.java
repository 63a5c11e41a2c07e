// Stand-in for Umeng's analytics SDK (an outside analytics service, not rebuilt): records that it was started.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static boolean initialised;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialised = true;
    }
}
