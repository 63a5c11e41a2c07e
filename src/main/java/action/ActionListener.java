package action;


import app.browser.AppStartup;
import app.browser.BrowserActivity;
import app.browser2.ClipboardClickListener;
import app.dispatch.DispatchTask;
import app.task.DownloadTask;
import app.task.TaskRunner;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * One listener for several callers, chosen by kind: 15 a DownloadTask's progress (payload: the
 * ClipboardClickListener that started it), 16 the X5 view's downloads (payload: the BrowserActivity),
 * 17 / 18 permission answers (payload: the chrome client that asked), and the download engine's
 * start notice (payload: the DownloadEngine).
 */
public final class ActionListener implements DownloadListener {

    public final int kind;
    public final Object payload;
    public Object result;

    public ActionListener(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long length) {
        new Thread(new DispatchTask(this, 4, url)).start();
    }

    /** Called with the task's news (kind 15), the started id (engine) or the permission answer (17 / 18). */
    public void onAction(Object value) {
        result = value;
        if (kind == 15) {
            DownloadTask task = (DownloadTask) value;
            BrowserActivity activity = ((ClipboardClickListener) payload).activity;
            if (activity.hintView != null) {
                // The start page's hint (there is none without the start page) gives way to the download.
                AppStartup.mainHandler.post(new TaskRunner(7, this));
            }
            if (task.isComplete()) {
                AppStartup.mainHandler.post(new DispatchTask(task.file(), 8, activity));
            }
        }
    }
}
