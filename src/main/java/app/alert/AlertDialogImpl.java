/*
 * Builds a dialog's content from AlertParams: a vertical layout holding an optional message, one
 * clickable row per list item, then the negative and positive buttons, while the title and cancel
 * listener go to the Dialog itself. Item rows call their listener directly and dismiss at once.
 * Buttons instead post messages to the WebMessageHandler that targets this dialog, so the listener
 * and the dismissal run only when that handler processes them.
 */
package app.alert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.browser3.WebMessageHandler;

import java.lang.ref.WeakReference;

/**
 * A dialog made from AlertParams. Its buttons go through a WebMessageHandler (mode 1): the button's
 * listener is called with this dialog, then the dialog is dismissed.
 */
public final class AlertDialogImpl extends Dialog {

    public final WebMessageHandler handler = new WebMessageHandler();

    public AlertDialogImpl(AlertParams p) {
        super(p.context);
        // The reference is weak, so the handler and its queued messages alone do not keep the
        // dialog reachable.
        handler.target = new WeakReference<DialogInterface>(this);
        LinearLayout root = new LinearLayout(p.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        if (p.title != null) {
            setTitle(p.title);
        }
        if (p.message != null) {
            TextView message = new TextView(p.context);
            message.setText(p.message);
            root.addView(message);
        }
        if (p.items != null) {
            for (int i = 0; i < p.items.length; i++) {
                TextView item = new TextView(p.context);
                item.setText(p.items[i]);
                item.setPadding(0, 24, 0, 24);
                // The index is copied into a final local because the lambda can capture only
                // effectively final values; each row reports its own position, e.g. the second row
                // passes 1 as which.
                final int which = i;
                final DialogInterface.OnClickListener listener = p.itemClickListener;
                item.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClick(this, which);
                    }
                    dismiss();
                });
                root.addView(item);
            }
        }
        // Negative is added before positive, so it sits above it in the vertical layout; a null
        // button text means no button at all, even if a listener is set.
        addButton(root, p.negativeText, p.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        addButton(root, p.positiveText, p.positiveListener, DialogInterface.BUTTON_POSITIVE);
        if (p.cancelListener != null) {
            setOnCancelListener(p.cancelListener);
        }
        setContentView(root);
    }

    private void addButton(LinearLayout root, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        if (text == null) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener((View v) -> {
            if (listener != null) {
                // The listener message carries BUTTON_NEGATIVE or BUTTON_POSITIVE as what; it is
                // sent before message 1 to the same handler, so the queue delivers them in that
                // order.
                Message.obtain(handler, which, listener).sendToTarget();
            }
            Message.obtain(handler, 1, this).sendToTarget();
        });
        root.addView(button);
    }
}
