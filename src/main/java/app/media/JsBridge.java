/*
 * Gives page JavaScript two working entry points: one sets the global AppStartup.debugEnabled flag
 * from a value the page reports, and one passes image data to SaveImageTask on the UI thread.
 */
package app.media;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.AppStartup;

final public class JsBridge {
	public final WebViewController host;

	public JsBridge(WebViewController activity) {
		host = activity;
	}

	/**
	 * Base64-decodes the input, keeps the segment after the first separator, then unescapes
	 * quotes, turns literal \n into newlines and drops literal \r. Any failure, including a
	 * missing separator, returns the input unchanged.
	 */
	public static String decodeText(String encoded) {
		String part;
		try {
			String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
			part = decoded.split("\u01da\u01d6\u010b")[1];
		} catch (Exception ex) {
			return encoded;
		}
		String unescaped = part.replace("\\'", "'");
		String withLineBreaks = unescaped.replace("\\n", "\n");
		return withLineBreaks.replace("\\r", "");
	}

	// The flag is only changed when the page reports one of the two known values.
	@JavascriptInterface
	public void getSource(String source) {
		String expected = decodeText("YcecxIvHmseWxIt0cnVlx5rHlsSLZmHEjQ==");
		if (!expected.equals(source)) {
			if (decodeText("ZmbEjceax5bEi2ZhbHNlx5rHlsSLw7xixI8=").equals(source)) {
				// In this branch source differs from expected, so the comparison yields false and
				// the flag is cleared.
				AppStartup.debugEnabled = expected.equals(source);
			}
		} else {
			AppStartup.debugEnabled = expected.equals(source);
		}
	}

	@JavascriptInterface
	public void down(String data, String name) {
		// The argument order is swapped: name becomes SaveImageTask's file name and data its data
		// URL; mode 0 selects the first branch.
		host.activity.runOnUiThread(new SaveImageTask(host.activity, name, data, 0));
	}

	@JavascriptInterface
	public void openImage(String source) {
	}
}
