package ie.galrirel.common.preferences;

import ie.galrirel.JData.Configuration;

import java.io.File;

/**
 * Access to user preferences such as the program that opens a file type.
 */
public class PreferenceManager {

	private static PreferenceManager instance = null;

	private PreferenceManager() {
	}

	public static synchronized PreferenceManager getInstance() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}

	/**
	 * Returns the program that opens files with the given extension
	 * (configuration key "FileOpener_" + extension), or null when none is set.
	 */
	public File getFileOpener(String extension) {
		String path = Configuration.get("FileOpener_" + extension);
		if (path == null || path.trim().length() == 0) {
			return null;
		}
		return new File(path.trim());
	}
}
