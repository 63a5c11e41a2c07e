package app.browser.web;

import android.content.Context;
import android.util.AttributeSet;

import app.browser.BrowserActivity;
import app.browser.widget.PullRefreshView;

import com.tencent.smtt.sdk.WebView;

/** The X5 web view of the page. */
public class BrowserWebView extends WebView implements PullRefreshView {

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** WebMessageHandler hands the page over when it builds the view; nothing in the app reads it back. */
    public void setWebViewPage(BrowserActivity page) {
    }
}
