package ie.galrirel.common.task;

/**
 * A unit of background work that reports progress and checks for
 * cancellation through a monitor.
 */
public interface IMonitorableTask {
	public void run(IProgressMonitor monitor) throws Exception;
}
