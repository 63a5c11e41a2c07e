package app.browser3;

import java.util.Hashtable;

/** Saved settings (the consent among them), loaded by AppStartup and stored by BrowserButtonListener 12. */
public final class ConfigCache {
    public static final Hashtable<String, String> values = new Hashtable<>();
}
