package app.browser.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import app.browser.BrowserActivity;

/** The system web view of the page. */
public class BrowserWebViewCompat extends WebView {

    public BrowserWebViewCompat(Context context) {
        super(context);
    }

    public BrowserWebViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** WebMessageHandler hands the page over when it builds the view; nothing in the app reads it back. */
    public void setWebViewPage(BrowserActivity page) {
    }
}
