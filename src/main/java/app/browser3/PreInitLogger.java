/*
 * QbSdk pre-initialization callback that ignores core completion and logs whether view
 * initialization loaded.
 */
package app.browser3;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

public final class PreInitLogger implements QbSdk.PreInitCallback {
    @Override
    public final void onCoreInitFinished() {
    }

    @Override
    public final void onViewInitFinished(boolean loaded) {
        Log.d("app", " onViewInitFinished is " + loaded);
    }
}
