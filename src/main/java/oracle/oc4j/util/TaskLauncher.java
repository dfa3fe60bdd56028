package oracle.oc4j.util;

/**
 * Something that runs tasks on threads of its own.
 */
public interface TaskLauncher
{
    /**
     * The task runs on one of the launcher's threads, not the caller's.
     */
    public void launch(Runnable task);
}
