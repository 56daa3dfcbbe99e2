package ie.galrirel.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Reads an ini file of <code>Key: value</code> lines (blank lines and lines
 * starting with # or ; are skipped). Keys are stored with their colon, so a
 * value is read with e.g. <code>getObject("MailHostName:")</code>. A null or
 * unreadable path gives an empty file.
 * <p>
 * Connection keys used by {@link #ConnectIniFile()} (Informix) and
 * {@link #ConnectSQLIniFile()} (SQL Server, jTDS):
 * <code>HostName:</code>, <code>PortNumber:</code> (optional; 1526 and 1433 by default),
 * <code>DatabaseName:</code>, <code>InformixServer:</code> (Informix only),
 * <code>UserName:</code>, <code>Password:</code>.
 */
public class IniFileLoad {
	private static final Logger log = Logger.getLogger("JData");

	private HashMap values = new HashMap();

	public IniFileLoad(String iniFilePath) {
		if (iniFilePath == null) {
			log.warn("No ini file path given");
			return;
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(iniFilePath));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					int colon = line.indexOf(':');
					if (line.startsWith("#") || line.startsWith(";") || colon <= 0) {
						continue;
					}
					values.put(line.substring(0, colon).trim() + ":", line.substring(colon + 1).trim());
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			log.warn("Cannot read the ini file [" + iniFilePath + "]", e);
		}
	}

	/**
	 * @param key the key including its colon, e.g. "MailHostName:"
	 * @return the String value, or null when the key is absent
	 */
	public Object getObject(String key) {
		return values.get(key);
	}

	/**
	 * @return the Informix JDBC URL,
	 * <code>jdbc:informix-sqli://host:port/database:INFORMIXSERVER=server;user=..;password=..</code>
	 */
	public String ConnectIniFile() {
		return "jdbc:informix-sqli://" + get("HostName:", "localhost") + ":" + get("PortNumber:", "1526")
			+ "/" + get("DatabaseName:", "") + ":INFORMIXSERVER=" + get("InformixServer:", "")
			+ credentials();
	}

	/**
	 * @return the SQL Server (jTDS) JDBC URL,
	 * <code>jdbc:jtds:sqlserver://host:port/database;user=..;password=..</code>
	 */
	public String ConnectSQLIniFile() {
		return "jdbc:jtds:sqlserver://" + get("HostName:", "localhost") + ":" + get("PortNumber:", "1433")
			+ "/" + get("DatabaseName:", "") + credentials();
	}

	private String credentials() {
		String user = get("UserName:", "");
		return "".equals(user) ? "" : ";user=" + user + ";password=" + get("Password:", "");
	}

	private String get(String key, String dflt) {
		String value = (String) values.get(key);
		return value == null || "".equals(value) ? dflt : value;
	}
}
