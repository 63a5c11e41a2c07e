package app.browser;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.browser2.BrowserButtonListener;
import app.browser3.ConfigCache;
import app.browser3.PreInitLogger;

import com.tencent.smtt.sdk.QbSdk;

import java.util.Map;

/**
 * The Application: main-thread handler and id, run-time flags, X5 initialisation and the saved consent.
 */
public class AppStartup extends Application {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static int mainThreadId;
    /** Orientation flag of the full-screen video, set by the page's bridge and the chrome client. */
    public static boolean debugEnabled;
    /** Set while a full-screen video is shown; the next back key restores the page. */
    public static boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        App.instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        mainThreadId = Process.myTid();
        QbSdk.initX5Environment(this, new PreInitLogger());
        // Consent stored by BrowserButtonListener 12 lasts across starts.
        SharedPreferences saved = getSharedPreferences(
                StringUtils.decode(BrowserButtonListener.decodeText("")), Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : saved.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                ConfigCache.values.put(entry.getKey(), (String) entry.getValue());
            }
        }
    }
}
