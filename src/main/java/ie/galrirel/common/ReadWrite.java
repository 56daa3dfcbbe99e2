package ie.galrirel.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Windows-style ini file access, like the Win32 GetPrivateProfileString.
 */
public class ReadWrite {
	private static final Logger log = Logger.getLogger("JData");

	private ReadWrite() {
	}

	/**
	 * Reads <code>key=value</code> from <code>[section]</code> of the ini file
	 * (section and key ignore case; lines starting with ; are comments).
	 *
	 * @return the value, or the default when the file, section or key is missing
	 */
	public static String getPrivateProfileString(String section, String key, String defaultValue, String iniFilePath) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(iniFilePath));
			try {
				boolean inSection = false;
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.startsWith("[") && line.endsWith("]")) {
						inSection = line.substring(1, line.length() - 1).trim().equalsIgnoreCase(section);
					} else if (inSection && !line.startsWith(";")) {
						int eq = line.indexOf('=');
						if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(key)) {
							return line.substring(eq + 1).trim();
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.warn("Cannot read the ini file [" + iniFilePath + "]", e);
		}
		return defaultValue;
	}
}
