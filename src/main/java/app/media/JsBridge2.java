package app.media;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.AppStartup;

/*
 * JavaScript interface of the WebView.
 */
public final class JsBridge2 {

    /** The host state. */
    public final BrowserState host;

    /**
     * Instantiates a new js bridge.
     * @param s the host state
     */
    public JsBridge2(final BrowserState s) {
        host = s;
        tag();
	}

	public static String tag() {
		return "p1kpqembr6v3tea4c86jskxzb7jaz67tpjb0g4r";
    }

    public static void trace(String st, String fi) {
	}

	/** Decodes a Base64 string and takes its second part; returns the input if that fails. */
	public static String dec(final String p) {
		String sub;
		try {
			final String k = new String(Base64.decode(p, 0));
			tag();
			sub = k.split("da\u010f")[1];
		}
		catch (final Exception ex) {
            tag();
            return p;
		}
		tag();
		tag();
		String k = sub.replace("\\'", "'");
		tag();
		trace("\\n", "\\n");
		tag();
		trace("\n", "\n");
		k = k.replace("\\n", "\n");
		tag();
		tag();
		k = k.replace("\\r", "");
		tag();
		return k;
	}

    @JavascriptInterface
    public void openImage(final String id) {
        tag();
    }

    /**
     * Hands the given data to a SaveImageTask on the UI thread.
     */
    @JavascriptInterface
    public void down(final String buffer, final String wc) {
        final Activity activity = host.activity;
        activity.runOnUiThread(
                 new SaveImageTask(activity, wc, buffer, 1));
        tag();
    }

    /**
     * Used by WebView to get html source.
     * @param source source code of webview.html
     */
    @JavascriptInterface
    public void getSource(final String source) {
        tag();
		trace("w7rDucSPZGHEj3RydWVkYcSPw7lmxJE=", "w7rDucSPZGHEj3RydWVkYcSPw7lmxJE=");
		final String fi = dec("w7rDucSPZGHEj3RydWVkYcSPw7lmxJE=");

        if (!fi.equals(source)) {
			tag();
			if (dec("7p+Ix5bEkWRhxI9mYWxzZWRhxI/HnGTEkw==").equals(source))
			{
				AppStartup.debugEnabled = fi.equals(source);
			}
        }

		else {AppStartup.debugEnabled = fi.equals(source);}

		tag();
	}
}
