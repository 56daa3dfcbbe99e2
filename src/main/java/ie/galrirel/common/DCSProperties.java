package ie.galrirel.common;

/**
 * Looks up named settings (mostly ini file paths such as "DCSJavaMail",
 * "ConnectDB", "ConnectDBSQL"): first the System properties
 * (e.g. <code>-DDCSJavaMail=/path/mail.ini</code>), then the environment.
 */
public class DCSProperties {

	/**
	 * @return the value of the key, or null when it is not set
	 */
	public static String getStringProperty(String key) {
		String value = System.getProperty(key);
		if (value == null) {
			value = System.getenv(key);
		}
		return value;
	}
}
