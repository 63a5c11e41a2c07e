package app.task;

/** The engine's queues. */
public final class TaskQueues {
    public static final TaskQueue pending = new TaskQueue();
}
