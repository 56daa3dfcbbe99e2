/*
 * Copies the entries of an optional classpath properties file into the System properties, where
 * the mail code reads them, and can log the mail.* entries; assignClassPathProperties must run
 * before those settings are read.
 */
package ie.galrirel.common.readinproperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Loads the e-mail settings (mail.smtp.auth, mail.smtp.starttls.enable,
 * mail.smtp.auth.mechanisms, mail.smtp.user ...) from the classpath file
 * "/email.properties", when present, into the System properties.
 */
public class ReadInEmailProperties {
	private static final Logger log = Logger.getLogger("JData");

	private static final String FILE_NAME = "/email.properties";

	public ReadInEmailProperties() {
	}

	public void assignClassPathProperties() {
		// The leading slash resolves the name from the classpath root; a missing file leaves the
		// System properties unchanged.
		InputStream in = ReadInEmailProperties.class.getResourceAsStream(FILE_NAME);
		if (in == null) {
			log.debug("No " + FILE_NAME + " on the classpath");
			return;
		}
		try {
			Properties props = new Properties();
			props.load(in);
			// Loaded values replace any System properties with the same key.
			System.getProperties().putAll(props);
		} catch (IOException e) {
			log.warn("Cannot read " + FILE_NAME, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Logs the mail.* System properties; passwords and tokens are masked.
	 */
	public static void displaySystemProperties() {
		// The TreeMap copy makes the keys log in sorted order.
		Iterator it = new TreeMap(System.getProperties()).entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = String.valueOf(entry.getKey());
			if (key.startsWith("mail.")) {
				// A case-sensitive substring test, so a key such as mail.smtp.oauth.token is
				// masked.
				boolean secret = key.indexOf("password") >= 0 || key.indexOf("token") >= 0;
				log.debug(key + " = " + (secret ? "****" : entry.getValue()));
			}
		}
	}
}
