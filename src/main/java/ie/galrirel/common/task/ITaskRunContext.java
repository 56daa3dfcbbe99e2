package ie.galrirel.common.task;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs a task on a worker thread while a modal progress dialog blocks the UI.
 */
public interface ITaskRunContext {
	/**
	 * @param task the work to run
	 * @param cancelable whether the user may cancel it
	 * @throws InvocationTargetException wrapping anything the task threw
	 */
	public void run(IMonitorableTask task, boolean cancelable) throws InvocationTargetException;
}
