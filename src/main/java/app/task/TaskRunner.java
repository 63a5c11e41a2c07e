/*
 * Each TaskRunner is a Runnable holding an integer kind and a payload, and run() switches on kind
 * to do one of many small jobs on that payload. The jobs include starting a queued download,
 * finishing refresh layouts, sending process lifecycle pause and stop events, reading a QR code
 * from an image file, driving an auto-scroll frame by frame, and showing a toolbar overflow menu.
 * Each branch casts the payload without checking, so a payload whose type doesn't fit the kind
 * throws ClassCastException. Kind 6 blocks in runDelayedLoop until its scheduler reports no work
 * left, and kind 14 reposts itself on every animation frame until its scroller stops. Log and
 * error texts are built by passing a constant through decodeText and then StringUtils.decrypt.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import action.ActionListener;
import app.browser.R;
import app.browser.BrowserActivity;
import app.browser.StringUtils;
import app.browser.scan.activity.DialogActivity;
import autoscroll.AutoScroller;
import autoscroll.ListScrolling;
import autoscroll.RampScroller;
import app.browser3.AppUtils;
import compat.ViewAnimation;
import compat.ViewState;
import app.dispatch.DispatchTask;
import drawable.StateDrawable;
import error.TaskError;
import host.HostActivity;
import image.BitmapLuminanceSource;
import app.browser2.ClipboardClickListener;
import app.browser2.PullRefreshHandler;
import app.browser2.WebDownloadListener;
import provider.ActionView;
import refresh.RefreshLayout;
import scheduler.DelayScheduler;
import util.FileNames;
import util.TaskLog;
import widgets.OverflowPresenter;
import widgets.StateView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.WeakHashMap;

/**
 * One class serves every job, so a caller picks the job through the kind it passes and must supply
 * a payload of the matching type.
 */
public final class TaskRunner implements Runnable {
    /**
     * Values 0 to 16 have their own branches in run(), and any other value falls to the Toolbar
     * branch. Only kind 1 changes the result of equals().
     */
    public final int kind;
    /**
     * The object the chosen branch acts on: a DownloadRequest for kind 1, a ProcessLifecycleOwner
     * for 5, a DelayScheduler for 6, a DialogActivity for 12, and so on.
     */
    public final Object payload;

    public TaskRunner(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The int argument is ignored; this constructor always builds kind 13 with the ActionView as
     * payload.
     */
    public TaskRunner(ActionView actionView, int i) {
        kind = 13;
        payload = actionView;
    }

    // Base64-decodes the input and returns the unescaped part after the separator,
    // or the input itself when it cannot be decoded.
    public static String decodeText(String str) {
        // Any exception returns the input unchanged. That covers Base64 that
        // IllegalArgumentException rejects, and text with no separator, where split gives one
        // piece and index 1 throws.
        try {
            byte[] raw = Base64.decode(str, Base64.DEFAULT);
            // The bytes become text through the platform default charset.
            String raw_str = new String(raw);
            // Only the piece between the first and second separator is kept, so anything after a
            // second separator is dropped.
            String result_str = raw_str.split("c\u01da\u010b")[1];
            // The replacements act on two-character sequences of a backslash and a letter, not on
            // control characters; for example backslash-n becomes a real newline and backslash-r
            // is removed.
            result_str = result_str.replace("\\'", "'");
            result_str = result_str.replace("\\n", "\n");
            result_str = result_str.replace("\\r", "");
            return result_str;
        } catch (Exception e) {
            return str;
        }
    }

    @Override
    public boolean equals(Object o) {
        switch (kind) {
            case 1: {
                // A kind 1 runner also counts as equal to its own DownloadRequest, so a lookup
                // that calls this equals() with the request finds the runner. A kind 1 runner
                // whose payload isn't a DownloadRequest throws here.
                return super.equals(o) || o == ((DownloadRequest) payload);
            }
            default: {
                return super.equals(o);
            }
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((DeferredAction) payload).perform();
                return;
            }
            case 1: {
                DownloadRequest mRequest = (DownloadRequest) payload;
                // Status 10 is the only state from which a start goes ahead; any other state is
                // logged with the request id and status, and nothing else happens.
                if (mRequest.status != 10) {
                    TaskLog.warn(mRequest,
                            StringUtils.decrypt(decodeText("ZsecxJFjx5rEi3g1ekR1Y1NEN3ArSXc3ckVnMGhwWjJnZ1kyOXVZM1Z5Y21WdWRDQmpZWFZ6WlN3Z2RHaHBjeUIwWVhOcklDVmtJSGRwYkd3Z2JtOTBJSE4wWVhKMExDQmlaV05oZFhObElIUm9aU0J2WmlCemRHRjBkWE1nYVhOdVhDZDBJSFJ2VEdGMWJtTm9VRzl2YkRvZ0pXVHVuNGpEdXNTRHg1Umh4SU09Y8eaxIvHmMeYxJM="))
                            , mRequest.getId(), mRequest.status);
                } else {
                    DownloadTask task = mRequest.task;
                    // The getClass() call throws NullPointerException on a null task before any
                    // tracker or queue work.
                    task.getClass();
                    TaskTracker tracker = TrackerProvider.instance.getTracker();
                    try {
                        boolean taskExists = tracker.contains(task);
                        // A task that the tracker already holds is left alone, and the branch
                        // ends.
                        if (!taskExists) {
                            Object lock = mRequest.lock;
                            // The status is checked again under the request's lock, because it may
                            // have changed since the check above. Testing and setting 11 in one
                            // block stops a change made under the same lock from landing between
                            // them.
                            synchronized (lock) {
                                if (mRequest.status != 10) {
                                    TaskLog.warn(mRequest,
                                            StringUtils.decrypt(decodeText("x5hixJNjx5rEi1ljZWF4SVh1bjRqRHVzU0RTR2xuYUNCamIyNWpkWEp5Wlc1MElHTmhkWE5sTENCMGFHbHpJSFJoYzJzZ0pXUWdkMmxzYkNCdWIzUWdjM1JoY25Rc0lIUm9aU0J6ZEdGMGRYTWdZMkZ1WENkMElHRnpjMmxuYmlCMGJ5QjBiMFpwYkdWRWIzZHViRzloWkZObGNuWnBZMlVzSUdKbFkyRjFjMlVnZEdobElITjBZWFIxY3lCcGMyNWNKM1FnZEc5TVlYVnVZMmhRYjI5c09pQWxaTzZmaU1PNnhJUEhsbUxFaFE9PWPHmsSLx5THmsSV"))
                                            , mRequest.getId(), mRequest.status);
                                    // This break leaves the switch, so the request is not queued
                                    // or started.
                                    break;
                                }
                                mRequest.status = 11;
                            }

                            TaskQueue queue = TaskQueues.pending;
                            // The task joins the pending queue before the start is tried, so the
                            // failure paths below can fail it through this same queue.
                            queue.add(task);

                            int id = task.getId();
                            String targetPath = null;
                            {
                                final String path = task.path;
                                final boolean pathIsDirectory = task.pathIsDirectory;
                                final String fileName = task.fileName;
                                int flags = FileNames.flags;

                                if (path != null) {
                                    if (pathIsDirectory) {
                                        if (fileName != null) {
                                            targetPath = FileNames.join(path, fileName);
                                        }
                                    } else {
                                        targetPath = path;
                                    }
                                }
                            }
                            // When TaskLog reports this id and target as finished, the branch
                            // stops here and the task stays queued with status 11.
                            if (TaskLog.isFinished(id, targetPath, false, true)) break;

                            ActionListener downloader = Downloads.listener;
                            String url = task.url;
                            String path = task.path;
                            boolean pathIsDirectory = task.pathIsDirectory;
                            int priority = task.priority;
                            mRequest.task.getClass();
                            // The listener's payload must be a DownloadEngine; start() reports
                            // through its boolean result whether the download began.
                            boolean start = ((DownloadEngine) downloader.payload).start(url, path, pathIsDirectory, priority);

                            // Status PAUSED is read after start() returns. In that case the request is
                            // only logged, and the listener is told about its id only if the start
                            // succeeded.
                            if (mRequest.status == DownloadTask.PAUSED) {
                                TaskLog.warn(mRequest,
                                        StringUtils.decrypt(decodeText("x5THnMSBY8eaxItZbUhFaCs2ZmlNTzZ4SU5JYVdkb0lHTnZibU4xY25KbGJuUWdZMkYxYzJVc0lIUm9hWE1nZEdGemF5QWxaQ0IzYVd4c0lHSmxJSEJoZFhObFpDeGlaV05oZFhObElHOW1JSFJvWlNCemRHRjBkWE1nYVhNZ2NHRjFjMlZrTENCemJ5QjBhR1VnY0dGMWMyVWdZV04wYVc5dUlHMTFjM1FnWW1VZ1lYQndiR2xsWk82ZmlNTzZ4SVBEdW1IRWh3PT1jx5rEi8WrZMSD"))
                                        , mRequest.getId());
                                if (start) downloader.onAction(mRequest.getId());
                            } else if (!start) {
                                // A failed start is reported only when the tracker no longer holds
                                // the task.
                                if (!tracker.contains(task)) {
                                    String message = StringUtils.decrypt(decodeText("x5THmMSDY8eaxItZbUxFaWU2ZmlNTzZ4SU5QWTJOMWNpQlZibXR1YjNkdUlFVnljbTl5TENCM2FHVnVJSEpsY1hWbGMzUWdkRzhnYzNSaGNuUWdiV0Y1WW1VZ2MyOXRaU0J3Y205aWJHVnRJR2x1SUdKcGJtUmxjaXdnYldGNVltVWdkR2hsSUhCeWIyTmxjM01nZDJGeklHdHBiR3hsWkNCcGJpQjFibVY0Y0dWamRHVmtMdTZmaU1PNnhJTmhaY1NKY8eaxIthxavEhQ=="));
                                    TaskError error = mRequest.toError(new RuntimeException(message));

                                    ArrayList list = queue.tasks;
                                    // The isEmpty() test short-circuits, so contains() runs only
                                    // on a non-empty list.
                                    boolean taskIsNew = list.isEmpty() || !list.contains(task);

                                    if (taskIsNew) {
                                        // When the task is missing from the queue, its tracker
                                        // entry is released and it is added again, so the fail()
                                        // call below finds it.
                                        tracker.release(task);
                                        queue.add(task);
                                    }
                                    queue.fail(task, error);
                                }
                            } else {
                                // Start succeeded with status other than PAUSED, so the tracker entry
                                // is released.
                                tracker.release(task);
                            }
                        }
                    } catch (Throwable t) {
                        // Any Throwable from the tracker, the engine or the queue, Errors
                        // included, is printed and turned into a failure on the pending queue
                        // through toError.
                        t.printStackTrace();
                        TaskQueues.pending.fail(task, mRequest.toError(t));
                    }
                }
                return;
            }
            case 2: {
                RefreshLayout requester = (RefreshLayout) payload;
                // Status 4 is set first. The completion notice is skipped only while the scroll
                // checker is running and the refresh is automatic.
                requester.status = 4;
                if (!requester.scrollChecker.running || !requester.isAutoRefresh())
                    requester.notifyRefreshComplete();
                return;
            }
            case 3: {
                try {
                    // Only an IllegalStateException whose message equals the decoded constant is
                    // swallowed; TextUtils.equals also copes with a null message. Any other
                    // message is rethrown.
                    HostActivity.superOnBackPressed((HostActivity) payload);
                } catch (IllegalStateException e) {
                    String message = e.getMessage();
                    if (!TextUtils.equals(message, StringUtils.decrypt(decodeText("x5zHlsSPY8eaxIt4NXJIbXNTVjdwK0l3N3JFZzBOaGJpQnViM1FnY0dWeVptOXliU0IwYUdseklHRmpkR2x2YmlCaFpuUmxjaUJ2YmxOaGRtVkpibk4wWVc1alpWTjBZWFJsN3ArSXc3ckVnOE82dzd6RWdRPT1jx5rEi2Xun4jEkQ==")))) {
                        throw e;
                    }
                }
                return;
            }
            case 4: {
                ((FragmentManager) payload).execPendingActions(true);
                return;
            }
            case 5: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) payload;

                // ON_PAUSE is dispatched only when resumedCounter is 0. ON_STOP also needs pauseSent,
                // which the pause step sets, so this branch never sends stop without pause state.
                if (owner.resumedCounter == 0) {
                    // pauseSent is set before the event, so the ON_STOP test below sees it in the
                    // same run.
                    owner.pauseSent = true;
                    owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }
                return;
            }
            case 6: {
                runDelayedLoop();
                return;
            }
            case 7: {
                // The payload is an ActionListener whose own payload is the ClipboardClickListener
                // whose activity holds the hint view.
                ClipboardClickListener listener = (ClipboardClickListener) ((ActionListener) payload).payload;
                listener.activity.hintView.setVisibility(View.GONE);
                return;
            }
            case 8: {
                PullRefreshHandler callback = (PullRefreshHandler) payload;
                // Kinds 8 and 9 do the same thing: they end the refresh on the handler's
                // PtrClassicFrameLayout.
                PtrClassicFrameLayout ptrClassicFrameLayout = ((PullRefreshHandler) callback).refreshLayout;
                ptrClassicFrameLayout.refreshComplete();
                return;
            }
            case 9: {
                PullRefreshHandler callback = (PullRefreshHandler) payload;
                PtrClassicFrameLayout ptrClassicFrameLayout = ((PullRefreshHandler) callback).refreshLayout;
                ptrClassicFrameLayout.refreshComplete();
                return;
            }
            case 10: {
                // The chain is DispatchTask, then an ActionListener target, then a BrowserActivity
                // payload; the toast is shown on that activity's currentActivity.
                ActionListener actionListener = (ActionListener) ((DispatchTask) payload).target;
                BrowserActivity activity = (BrowserActivity) actionListener.payload;
                Context context = activity.currentActivity;
                AppUtils.showToast(context, context.getString(R.string.download_failed));
                return;
            }
            case 11: {
                WebDownloadListener callback = (WebDownloadListener) ((DispatchTask) payload).target;
                // Same toast as kind 10, but reached through a WebDownloadListener target.
                Context context = callback.activity.currentActivity;
                AppUtils.showToast(context, context.getString(R.string.download_failed));
                return;
            }
            case 12: {
                DialogActivity dialogActivity = (DialogActivity) payload;
                Bitmap bitmap = null;
                // A null or empty image path skips decoding, so message 102 is sent.
                String decode = dialogActivity.imagePath;
                Result so = null;
                if (!TextUtils.isEmpty(decode)) {
                    // decode the image at the selected path
                    Hashtable<DecodeHintType, String> hints = new Hashtable();
                    hints.put(DecodeHintType.CHARACTER_SET, StringUtils.decrypt(decodeText("x5THmMSNY8eaxIt4NWp1bjRqRWsrNmZpTU82eElOVlZFWTQ3cCtJdzdyRWc4ZVl4NXpFa3c9PWPHmsSLx5jHnMSP")));
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass decodes only the bounds, without pixels, to fill outHeight
                    // for the sample size.
                    options.inJustDecodeBounds = true;
                    bitmap = BitmapFactory.decodeFile(decode,
                            options);
                    options.inJustDecodeBounds = false;
                    // The sample size scales the image height down to about 200 pixels. For
                    // example, an outHeight of 1000 gives 5, so the image loads at a fifth of its
                    // size; a height of 150 gives 0, which becomes 1.
                    int be = (int) (options.outHeight / (float) 200);
                    options.inSampleSize = be > 0 ? be : 1;
                    bitmap = BitmapFactory.decodeFile(decode,
                            options);
                    // A file that is no picture decodes to null and fails below like a picture without a code.
                    if (bitmap != null) {
                        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
                        so = null;
                        try {
                            // The reader throws when no code is found or it can't be read; the
                            // catches below print the error and leave so null. Other runtime
                            // exceptions propagate.
                            so = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The result goes to the DialogActivity handler: what 101 carries the decoded text
                // in obj, and 102 carries no object.
                if (so != null) {
                    Message m = new Message();
                    m.what = 101;
                    m.obj = so.getText();
                    dialogActivity.handler.sendMessage(m);
                } else {
                    Message m = new Message();
                    m.what = 102;
                    dialogActivity.handler.sendMessage(m);
                }
                return;
            }
            case 13: {
                ActionView actionView = (ActionView) payload;
                Object actionProvider = actionView.actionProvider;
                return;
            }
            case 14: {
                AutoScroller e = (AutoScroller) payload;
                // When animating is false the branch returns without reposting, which ends the
                // frame loop.
                if (e.animating) {
                    RampScroller scroller = e.scroller;
                    // A reset restarts the ramp at the current time. A stopTime of -1 means no
                    // stop has been asked for, and deltaTime starts at startTime so the first
                    // frame measures from the start.
                    if (e.needsReset) {
                        e.needsReset = false;
                        long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.deltaTime = startTime;
                        scroller.stopValue = 0.5F;
                    }
                    // Scrolling stops once the ramp-down has passed after a stop was requested, or
                    // when shouldAnimate() is false. For example, a stopTime of 1000 with a 500 ms
                    // ramp-down stops after time 1500.
                    if (scroller.stopTime > 0L
                            && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration
                            || !e.shouldAnimate()) {
                        e.animating = false;
                    } else {
                        // Send a one-time cancel event to the target view
                        if (e.needsCancel) {
                            e.needsCancel = false;
                            long uptime = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent
                                    = MotionEvent.obtain(uptime, uptime,
                                    MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                            e.target.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // Then scroll the list by the computed offset
                        if (scroller.deltaTime == 0L) {
                            // A deltaTime of 0 means the ramp was never started, so no elapsed
                            // time can be measured.
                            throw new RuntimeException(StringUtils.decrypt(decodeText("Y8eYxItjx5rEi3c3ekR2TVNSN3ArSXc3ckVnME5oYm01dmRDQmpiMjF3ZFhSbElITmpjbTlzYkNCa1pXeDBZU0JpWldadmNtVWdZMkZzYkdsdVp5QnpkR0Z5ZENncDdwK0l3N3JFZzhPNXc3ckVrUT09Y8eaxIvDumbEjQ==")));
                        }
                        long systemClockMillis = AnimationUtils.currentAnimationTimeMillis();
                        float progressRatio = scroller.valueAt(systemClockMillis);
                        long deltaMillis = systemClockMillis - scroller.deltaTime;
                        scroller.deltaTime = systemClockMillis;
                        // 4p(1-p) is 0 at progress 0 and 1 and peaks at 1 when p is 0.5. For
                        // example, p 0.5 with 16 ms elapsed gives 16, and a velocity of 2 makes an
                        // offset of 32 pixels.
                        float interpolated = deltaMillis * (-4f * progressRatio * progressRatio
                                + 4f * progressRatio);
                        // The cast truncates toward zero, so very small offsets scroll nothing on
                        // that frame.
                        int offset = (int) (interpolated * scroller.velocity);
                        ListScrolling.scrollListBy(e.list, offset);
                        // Run again on the next animation frame.
                        WeakHashMap map = ViewState.animators;
                        Runnable r = this;
                        // The runner posts itself, so the same object handles every frame until
                        // one of the stop conditions above is met.
                        ViewAnimation.postOnAnimation(e.target, r);
                    }
                }
                return;
            }
            case 15: {
                StateDrawable drawable = (StateDrawable) payload;
                // Marks the drawable active, then invalidates it so it is redrawn with the new
                // state.
                drawable.setActive(true);
                drawable.invalidateSelf();
                return;
            }
            case 16: {
                StateView hidingHelper = (StateView) payload;
                // The pending runnable is cleared before the drawable state refresh, so the view
                // no longer treats this job as waiting.
                hidingHelper.pendingRunnable = null;
                hidingHelper.drawableStateChanged();
                return;
            }
            default: {
                // The default branch takes every kind not listed above. The overflow menu is shown
                // only when both the menu view and its presenter exist.
                Toolbar toolbar = (Toolbar) payload;
                ActionMenuView menuView = toolbar.menuView;
                if (menuView != null) {
                    OverflowPresenter menu = menuView.presenter;
                    if (menu != null) {
                        menu.showOverflowMenu();
                    }
                }
                return;
            }
        }
    }

    // Waits on the scheduler until it reports that no work is left (-1).
    private final void runDelayedLoop() {
        while (true) {
            // nextDelay() gets the current nanoTime and returns the nanoseconds to wait, or -1
            // when no work is left.
            long delay = ((DelayScheduler) payload).nextDelay(System.nanoTime());
            if (delay == -1L) {
                return;
            }
            // A zero or negative delay means work is due, so the scheduler is asked again at once
            // without waiting.
            if (delay <= 0L) continue;
            // The delay is split for wait(). For example, 2,500,000 ns becomes 2 ms plus 500,000
            // ns.
            long delayMillis = delay / 1000000L;
            long delayNanos = delay - delayMillis * 1000000L;
            // wait() needs the scheduler's monitor, or it throws IllegalMonitorStateException. A
            // notify on the scheduler wakes the loop early, and it then asks for a fresh delay.
            synchronized ((DelayScheduler) payload) {
                try {
                    ((DelayScheduler) payload).wait(delayMillis, (int) delayNanos);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
