package app.task;

import action.ActionListener;

/** The download engine, behind the listener that TaskRunner kind 1 starts it through. */
public final class Downloads {
    public static final ActionListener listener = new ActionListener(0, new DownloadEngine());
}
