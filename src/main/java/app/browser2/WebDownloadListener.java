package app.browser2;

import android.webkit.DownloadListener;

import app.browser.BrowserActivity;
import app.dispatch.DispatchTask;

/** Downloads of the system web view: the URL goes to BrowserActivity.openUrl off the main thread (DispatchTask 5). */
public final class WebDownloadListener implements DownloadListener {

    public final BrowserActivity activity;

    public WebDownloadListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        new Thread(new DispatchTask(this, 5, url)).start();
    }
}
