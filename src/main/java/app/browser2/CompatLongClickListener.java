/*
 * Long press on the system web view: asks the view what was hit and, for an image or an image
 * link, shows a one-item dialog whose choice goes to DialogActionListener mode 3 together with the
 * hit result. Every long press returns true, so the press is consumed whether or not a dialog
 * appears. The text-watcher callbacks do nothing.
 */
package app.browser2;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;

import app.alert.AlertParams;
import app.browser.BrowserActivity;
import app.browser.R;
import app.dialog.AlertDialogBuilder;
import app.media.DialogActionListener;

/**
 * URL bar text watcher, and long press on the system view: on an image it offers the save menu, whose
 * choice goes to DialogActionListener's default case (ImageDownloadTask). Other long presses are consumed.
 */
public final class CompatLongClickListener implements TextWatcher, View.OnLongClickListener {

    public final Activity activity;
    public final WebView webView;

    /**
     * Leaves webView null; onLongClick reads webView, so long presses need the other constructor.
     */
    public CompatLongClickListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.webView = null;
    }

    public CompatLongClickListener(BrowserActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webView.getHitTestResult();
        // A null hit result counts as UNKNOWN_TYPE, so the press is consumed without a dialog.
        int type = result == null ? WebView.HitTestResult.UNKNOWN_TYPE : result.getType();
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            AlertParams p = builder.params;
            p.items = new CharSequence[]{activity.getString(R.string.save_image)};
            p.itemClickListener = new DialogActionListener(this, 3, result);
            builder.create().show();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
