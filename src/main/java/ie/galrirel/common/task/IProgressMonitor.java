package ie.galrirel.common.task;

/**
 * What a running task reports its progress to; may be called from any thread.
 */
public interface IProgressMonitor {
	/**
	 * Starts the task; total is the number of work units, 0 or less if unknown.
	 */
	public void beginTask(String name, int total);

	/**
	 * Adds work units done.
	 */
	public void worked(int work);

	/**
	 * @return true when the user asked to cancel the task
	 */
	public boolean isCanceled();
}
