package app.browser;

import android.content.Context;

/** The application context, set by AppStartup. */
public final class App {
    public static Context instance;
}
