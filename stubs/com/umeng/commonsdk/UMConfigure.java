// Stand-in for com.umeng.commonsdk.UMConfigure (Umeng analytics SDK, outside service): only the members this app calls.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static boolean initialised;

    public static void init(Context context, int deviceType, String pushSecret) {
        initialised = true;
    }
}
