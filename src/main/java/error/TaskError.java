package error;

/** Why a download task failed, with the task's id. */
public final class TaskError extends Exception {
    public final int id;

    public TaskError(int id, Throwable cause) {
        super(cause);
        this.id = id;
    }
}
