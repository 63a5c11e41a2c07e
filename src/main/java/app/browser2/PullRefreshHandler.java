/*
 * Drives pull to refresh: a pull is allowed when the library's default check says the content can
 * be pulled down. Starting a refresh reloads the X5 view in mode 0 or the system view otherwise,
 * then posts TaskRunner 8 or 9 on the same handler one second later.
 */
package app.browser2;

import android.view.View;

import app.browser.BrowserActivity;
import app.browser3.WebMessageHandler;
import app.task.TaskRunner;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/** Pull to refresh: reloads the page (mode 0 X5, mode 1 system view), then completes (TaskRunner 8 / 9). */
public final class PullRefreshHandler implements PtrHandler {

    public final WebMessageHandler handler;
    public final PtrClassicFrameLayout refreshLayout;
    public final int mode;

    public PullRefreshHandler(WebMessageHandler handler, PtrClassicFrameLayout refreshLayout, int mode) {
        this.handler = handler;
        this.refreshLayout = refreshLayout;
        this.mode = mode;
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // The handler's target must be the BrowserActivity, or this cast throws
        // ClassCastException.
        BrowserActivity activity = (BrowserActivity) handler.target;
        if (mode == 0) {
            activity.x5WebView.reload();
        } else {
            activity.systemWebView.reload();
        }
        handler.postDelayed(new TaskRunner(mode == 0 ? 8 : 9, this), 1000);
    }
}
