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
	 * Shows a line describing the current step.
	 */
	public void setNote(String note);

	/**
	 * @return true when the user asked to cancel the task
	 */
	public boolean isCanceled();

	/**
	 * Marks the task as finished.
	 */
	public void done();
}
