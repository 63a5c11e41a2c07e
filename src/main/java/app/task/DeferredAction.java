package app.task;

/** Work handed to TaskRunner kind 0. */
public interface DeferredAction {
    void perform();
}
