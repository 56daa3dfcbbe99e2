package ie.galrirel.common;

import org.apache.log4j.Logger;

/**
 * Logging helpers shared by the applications.
 */
public class DCSLogging {

	private DCSLogging() {
	}

	/**
	 * Logs the application version and release date with the Java, system and user details.
	 */
	public static void logVersionDetails(String version, String releaseDate, Logger logger) {
		logger.info("Version: " + version + "  Release date: " + releaseDate);
		logger.info("Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")"
				+ "  OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version")
				+ " " + System.getProperty("os.arch")
				+ "  User: " + System.getProperty("user.name"));
		logger.info(RuntimeStatus.getStatus());
	}
}
