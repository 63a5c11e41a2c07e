package app.browser.web;

import android.content.Context;
import android.util.AttributeSet;

import app.browser.BrowserActivity;
import app.browser.widget.PullRefreshView;

import com.tencent.smtt.sdk.WebView;

/** The X5 web view of the page. */
public class BrowserWebView extends WebView implements PullRefreshView {

    public BrowserActivity page;

    public BrowserWebView(Context context) {
        super(context);
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(BrowserActivity page) {
        this.page = page;
    }
}
