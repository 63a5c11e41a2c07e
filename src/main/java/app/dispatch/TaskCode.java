/*
 * Wraps one immutable int code, passed by DispatchTask to ActionHelper.dispatch.
 */
package app.dispatch;

public final class TaskCode {

    public final int code;

    public TaskCode(int code) {
        this.code = code;
    }

}
