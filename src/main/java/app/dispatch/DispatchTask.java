/*
 * Runs one of many small deferred actions, chosen by the kind field, against a target object and
 * an argument fixed at construction, so callers can post the work to a handler or executor as a
 * single Runnable. Each case casts target and argument to the types it expects, so a mismatched
 * pair fails with ClassCastException only when run() executes. The actions cover task-list
 * dispatch, request release, permission handling for two WebView request types, URL opening with a
 * fallback task, a saved-file dialog, toasts, typeface callbacks, lifecycle callback cleanup, and
 * a reflective stop call for any other kind. Strings pass through dt and StringUtils.unwrap before
 * use.
 */
package app.dispatch;

import app.browser.R;
import app.task.ActionHelper;
import app.task.TaskRunner;

import app.browser.BrowserActivity;
import app.browser.StringUtils;

import requests.RequestTracker;
import requests.TaskRegistry;
import requests.TaskToken;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.media.ChromeClient;
import app.media.BrowserChromeClient;

import app.browser2.ButtonAction;
import app.browser2.DismissDialogListener;
import app.browser2.WebDownloadListener;

import app.browser3.AppUtils;
import helpers.RequestQueue;

import java.io.File;
import java.lang.reflect.Method;
import java.util.LinkedList;

import action.ActionListener;
import callbacks.GrantTracker;
import callbacks.GrantedRequest;

import app.alert.AlertParams;

import fonts.FontHolder;

import typeface.TypefaceReceiver;

import lifecycle.LifecycleCallbacks;
import lifecycle.LifecycleHook;
import lifecycle.PermissionResultListener;

public final class DispatchTask implements Runnable {

    /**
     * Picks the branch in run(): values 0 to 14 each have their own case, and every other value
     * reaches the reflective stop call in the default branch.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Takes target, then kind, then argument, an order that differs from the four-argument form
     * below, so check which overload a call site uses.
     */
    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        DispatchTask.blank();
    }

    /**
     * Takes argument before target; the boolean only selects this overload.
     */
    public DispatchTask(Object argument, Object target, int kind, boolean flag) {
        this.kind = kind;
        this.argument = argument;
        this.target = target;
        DispatchTask.blank();
    }

    /**
     * Builds a kind-2 task whose argument is a RequestQueue created here, so run() polls this
     * queue and not one passed in by the caller.
     */
    public DispatchTask(GrantTracker tracker) {
        this.kind = 2;
        this.target = tracker;
        this.argument = new RequestQueue(11, false);
        DispatchTask.blank();
    }

    /**
     * Base64-decodes the input, keeps element 1 of a split of the decoded text and turns escaped
     * single quotes into plain ones; if decoding or the split throws, the input comes back
     * unchanged.
     */
    public static String dt(String encoded) {
        String value;
        try {
            String decoded = new String(Base64.decode(encoded, Base64.DEFAULT));
            DispatchTask.blank();
            // An index past the end of the split array throws here, and the catch then returns the
            // encoded input as given.
            value = decoded.split("")[1];
        } catch (Exception e) {
            DispatchTask.blank();
            return encoded;
        }
        DispatchTask.blank();
        DispatchTask.consume("\\'", "\\'");
        DispatchTask.blank();
        String unquoted = value.replace("\\'", "'");
        DispatchTask.blank();
        DispatchTask.blank();
        DispatchTask.consume("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        DispatchTask.blank();
        DispatchTask.consume("", "");
        DispatchTask.blank();
        String result = withNewlines.replace("", "");
        DispatchTask.blank();
        return result;
    }

    public static String blank() {
        return "";
    }

    public static void consume(String first, String second) {}

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ActionHelper helper = (ActionHelper) this.target;
                TaskCode code = (TaskCode) this.argument;
                DispatchTask.blank();
                DispatchTask.blank();
                String key = StringUtils.unwrap(dt(""));
                // The first lookup takes no lock; on a miss the map is read again while holding
                // the lock for the interned key, so a list added by a thread holding that lock is
                // seen.
                LinkedList list = helper.taskMap.get(key);
                if (list == null) {
                    // intern() makes every equal key share one lock object, whatever String
                    // instance unwrap returned.
                    synchronized (key.intern()) {
                        list = helper.taskMap.get(key);
                    }
                }
                // A key still absent after both lookups means nothing is dispatched and the task
                // ends quietly.
                if (list != null) {
                    ActionHelper.dispatch(list, code);
                }

                DispatchTask.blank();
                return;
            case 1:
                RequestTracker tracker = (RequestTracker) this.target;
                TaskToken token = (TaskToken) this.argument;
                ((TaskRegistry) tracker.holder.registry).release(token);
                // Boxing the id selects remove(Object), so if pending is a List the matching value
                // is dropped, not the element at that index.
                tracker.pending.remove(Integer.valueOf(token.id));
                DispatchTask.blank();
                return;
            case 2:
                // Takes the next granted request from this task's own queue; an empty queue is
                // treated as an error, not a no-op.
                GrantedRequest grantedRequest = ((RequestQueue) this.argument).poll();
                if (grantedRequest == null) {
                    DispatchTask.blank();
                    DispatchTask.blank();
                    String message = StringUtils.unwrap(dt(""));
                    throw new IllegalStateException(message);
                }
                ((GrantTracker) this.target).track(grantedRequest);
                DispatchTask.blank();
                return;
            case 3:
                ((BrowserActivity) this.target).loadUrlInView((String) this.argument);
                DispatchTask.blank();
                return;
            case 4:
                ActionListener listener = (ActionListener) this.target;
                BrowserActivity root = (BrowserActivity) listener.payload;
                // A false return means the URL was not opened; a TaskRunner of kind 10 wrapping
                // this task is then posted to the main-thread handler.
                if (!root.openUrl(root.currentActivity, (String) this.argument)) {
                    root.mainHandler.post(new TaskRunner(10, this));
                }
                DispatchTask.blank();
                return;
            case 5:
                WebDownloadListener currentTask = (WebDownloadListener) this.target;
                // Same fallback as case 4, reached through the download listener's activity, with
                // a TaskRunner of kind 11.
                if (!currentTask.activity.openUrl(currentTask.activity.currentActivity, (String) this.argument)) {
                    currentTask.activity.mainHandler.post(new TaskRunner(11, this));
                }
                DispatchTask.blank();
                return;
            case 6:
                PermissionRequest request = (PermissionRequest) this.argument;
                String[] resources = request.getResources();
                BrowserChromeClient handler = (BrowserChromeClient) this.target;
                String s = "";
                // Every resource is tested against every pattern, and a later match overwrites s,
                // so with mixed resources the last matching resource, and within it the second
                // check, decides the permission asked for.
                for (String resource : resources) {
                    DispatchTask.blank();
                    DispatchTask.blank();
                    if (resource.contains(StringUtils.unwrap(dt("")))) {
                        DispatchTask.blank();
                        s = StringUtils.unwrap(dt(""));
                    } else if (resource.contains(StringUtils.unwrap(dt("")))) {
                        DispatchTask.blank();
                        s = StringUtils.unwrap(dt(""));
                    }
                    DispatchTask.blank();
                    if (resource.contains(StringUtils.unwrap(dt(""))) || resource.contains(StringUtils.unwrap(dt("")))) {
                        DispatchTask.blank();
                        DispatchTask.blank();
                        s = StringUtils.unwrap(dt(""));
                    }
                }
                ActionListener answer = new ActionListener(17, handler);
                // A permission is requested only when some resource matched; the answer listener
                // is built either way and its result is read just below.
                if (!"".equals(s)) {
                    AppUtils.requestPermissions(handler.client.activity, answer, s);
                }
                // The page gets the resources only while the app holds their permission.
                if ("".equals(s) || Boolean.TRUE.equals(answer.result)) {
                    // Grants the full resource list the page asked for, not only the matched
                    // entries.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                DispatchTask.blank();
                return;
            case 7:
                // Same matching and grant logic as case 6, for the other WebView engine's request
                // type, answered through listener kind 18 and the client's host activity.
                com.tencent.smtt.export.external.interfaces.PermissionRequest x5Request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.argument;
                String[] resources2 = x5Request.getResources();
                ChromeClient chromeClient = (ChromeClient) this.target;
                String permission = "";
                for (String resource2 : resources2) {
                    DispatchTask.blank();
                    if (resource2.contains(StringUtils.unwrap(dt("")))) {
                        DispatchTask.blank();
                        permission = StringUtils.unwrap(dt(""));
                    } else if (resource2.contains(StringUtils.unwrap(dt("")))) {
                        DispatchTask.blank();
                        permission = StringUtils.unwrap(dt(""));
                    }
                    DispatchTask.blank();
                    if (resource2.contains(StringUtils.unwrap(dt(""))) || resource2.contains(StringUtils.unwrap(dt("")))) {
                        DispatchTask.blank();
                        DispatchTask.blank();
                        permission = StringUtils.unwrap(dt(""));
                    }
                }
                ActionListener x5Answer = new ActionListener(18, chromeClient);
                if (!"".equals(permission)) {
                    AppUtils.requestPermissions(chromeClient.host.activity, x5Answer, permission);
                }
                // The page gets the resources only while the app holds their permission.
                if ("".equals(permission) || Boolean.TRUE.equals(x5Answer.result)) {
                    x5Request.grant(x5Request.getResources());
                } else {
                    x5Request.deny();
                }
                DispatchTask.blank();
                return;
            case 8:
                File file = (File) this.target;
                // Broadcasts an intent carrying the saved file's URI before showing a dialog that
                // names the file.
                Uri fileUri = Uri.fromFile(file);
                DispatchTask.blank();
                String action = StringUtils.unwrap(dt(""));
                Intent intent = new Intent(action, fileUri);
                Context context = (Context) this.argument;
                context.sendBroadcast(intent);
                app.dialog.AlertDialogBuilder builder = new app.dialog.AlertDialogBuilder(context);
                AlertParams params = (AlertParams) builder.params;
                params.title = params.context.getText(R.string.saved_file_title);
                // The file's path goes into the message through File.toString().
                params.message = String.format(context.getString(R.string.saved_file_message), file);
                DismissDialogListener dismissListener = new DismissDialogListener(5);
                params.positiveText = params.context.getText(R.string.close_text);
                params.positiveListener = dismissListener;
                // The Open button runs ButtonAction with this task, which still holds the file and
                // the context.
                ButtonAction buttonAction = new ButtonAction(1, this);
                params.negativeText = params.context.getText(R.string.open_text);
                params.negativeListener = buttonAction;
                Dialog dialog = builder.create();
                // Not cancelable, so the dialog closes only through Close or Open.
                dialog.setCancelable(false);
                dialog.show();
                DispatchTask.blank();
                return;
            case 9:
                // Here target holds the text and argument the Context, the reverse of most other
                // cases.
                String text = (String) this.target;
                Toast toast = Toast.makeText((Context) this.argument, text, Toast.LENGTH_LONG);
                toast.show();
                DispatchTask.blank();
                return;
            case 10:
                TypefaceReceiver onResult = (TypefaceReceiver) ((FontHolder) this.argument).callback;
                // A holder with no callback drops the typeface without error.
                if (onResult != null) {
                    onResult.apply((Typeface) this.target);
                }
                DispatchTask.blank();
                return;
            case 11:
                ((messaging.DialogMessage) this.argument).send(this.target);
                DispatchTask.blank();
                return;
            case 12:
                String[] permissions = (String[]) this.argument;
                // Checks each permission without prompting, one result per name in the same order,
                // then reports them as if a request with code 1 had returned; an empty array gives
                // an empty result, and the activity must implement PermissionResultListener.
                int[] results = new int[permissions.length];
                Activity activity = (Activity) this.target;
                PackageManager packageManager = activity.getPackageManager();
                String packageName = activity.getPackageName();
                int length = permissions.length;
                for (int i = 0; i < length; i++) {
                    results[i] = packageManager.checkPermission(permissions[i], packageName);
                }
                ((PermissionResultListener) activity).onRequestPermissionsResult(1, permissions, results);
                DispatchTask.blank();
                return;
            case 13:
                ((LifecycleCallbacks) this.argument).owner = this.target;
                DispatchTask.blank();
                return;
            case 14:
                ((Application) this.argument).unregisterActivityLifecycleCallbacks((LifecycleCallbacks) this.target);
                DispatchTask.blank();
                return;
            default:
                // Invoke the stop method found by reflection, with the extra reason argument when available
                try {
                    // Passes FALSE and an extra string to the three-argument method; the
                    // two-argument form gets only FALSE.
                    Method stopMethod = LifecycleHook.stopMethodThreeArgs;
                    if (stopMethod != null) {
                        DispatchTask.blank();
                        stopMethod.invoke(this.argument, this.target, Boolean.FALSE, StringUtils.unwrap(dt("")));
                    } else {
                        LifecycleHook.stopMethodTwoArgs.invoke(this.argument, this.target, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // Only a RuntimeException of exactly that class whose message starts with the
                    // given prefix propagates; subclasses, such as a NullPointerException when
                    // neither method was found, and other messages are swallowed.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        DispatchTask.blank();
                        if (message.startsWith(StringUtils.unwrap(dt("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable t) {
                    // Any other Throwable, including InvocationTargetException wrapping the stop
                    // method's own failure, is logged and run() returns normally.
                    DispatchTask.blank();
                    String tag = StringUtils.unwrap(dt(""));
                    DispatchTask.blank();
                    Log.e(tag, StringUtils.unwrap(dt("")), t);
                }
                DispatchTask.blank();
                return;
        }
    }
}
