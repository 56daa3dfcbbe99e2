/*
 * Reads an ini file once into a map from section name to key/value map, and serves lookups from
 * one shared instance. create replaces that instance, and retrieve builds one from config.ini on
 * first use if create was never called, so create must run before the first get for another file
 * to be used. getValue tries the current section, then the common section ("COMMON" unless
 * changed), and returns "" when neither has the key.
 */
package ie.galrirel.JData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * The application settings, read from an ini file of <code>[SECTION]</code>
 * headers and <code>key=value</code> lines. A value is looked up in the
 * current section first, then in the common section; a missing key is "".
 */
public class Configuration {
	private static final Logger logger = Logger.getLogger("JData");
	private static Configuration instance = null;

	private final HashMap sections = new HashMap();
	private String current = null;
	private String common = "COMMON";

	private Configuration(String fileName) {
		HashMap section = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					// Blank lines and lines starting with ';' or '#' are skipped.
					if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
						continue;
					}
					if (line.startsWith("[") && line.endsWith("]")) {
						section = new HashMap();
						// A repeated header starts a fresh map that replaces the earlier section
						// of that name.
						sections.put(line.substring(1, line.length() - 1).trim(), section);
					} else if (section != null && line.indexOf('=') > 0) {
						int eq = line.indexOf('=');
						section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// An unreadable file only logs a warning, and the instance then has no sections, so
			// every lookup returns "".
			logger.warn("Cannot read the configuration file [" + fileName + "]", e);
		}
	}

	public static Configuration create(String fileName) {
		instance = new Configuration(fileName);
		return instance;
	}

	public static Configuration retrieve() {
		if (instance == null) {
			create("config.ini");
		}
		return instance;
	}

	public static String get(String key) {
		return retrieve().getValue(key);
	}

	public void setCurrent(String section) {
		current = section;
	}

	public String getCurrent() {
		return current;
	}

	public void setCommon(String section) {
		common = section;
	}

	public String getValue(String key) {
		String value = lookup(current, key);
		if (value == null) {
			value = lookup(common, key);
		}
		return value == null ? "" : value;
	}

	private String lookup(String section, String key) {
		// A null section, such as current before setCurrent, finds nothing here, so lookup falls
		// through to the common section.
		HashMap values = section == null ? null : (HashMap) sections.get(section);
		return values == null ? null : (String) values.get(key);
	}
}
