package ie.galrirel.JData;

/**
 * Installs the application-wide handler of uncaught exceptions.
 */
public class SwingErrorHandler {
	private SwingErrorHandler() {
	}

	public static void registerHandler() {
		Thread.setDefaultUncaughtExceptionHandler(new GlobalUncaughtExceptionHandler());
	}
}
