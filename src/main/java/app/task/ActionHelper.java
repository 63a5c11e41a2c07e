package app.task;

import action.ActionListener;
import app.dispatch.TaskCode;

import java.util.HashMap;
import java.util.LinkedList;

/** Listeners by key (DispatchTask kind 0), and the pause of every running download. */
public final class ActionHelper {
    public final HashMap<String, LinkedList<ActionListener>> taskMap = new HashMap<>();

    public static void dispatch(LinkedList list, TaskCode code) {
        for (Object listener : list) {
            ((ActionListener) listener).onAction(code);
        }
    }

    /** Pauses every download that is waiting or running. */
    public static void resetState() {
        synchronized (TaskQueues.pending) {
            for (DownloadTask task : TaskQueues.pending.tasks) {
                if (task.request != null) {
                    task.request.status = DownloadTask.PAUSED;
                }
            }
        }
    }
}
