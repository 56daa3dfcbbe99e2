package ie.galrirel.JData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A static registry of named PreparedStatements whose parameters are bound by name.
 * The statement is prepared lazily against DBConnection.getConnection() and prepared again
 * when it was closed or the connection changed. INSERT statements are prepared with
 * Statement.RETURN_GENERATED_KEYS (except on Informix, which uses getSerial()).
 */
public class MappedStatement {
	private static final Logger logger = Logger.getLogger("JData");
	private static final Map registry = new HashMap();

	private final String name;
	private final String sql;
	private final Map params;
	private final Map values = new LinkedHashMap();
	private final Map nullTypes = new HashMap();
	private PreparedStatement ps = null;
	private Connection psConnection = null;

	private MappedStatement(String name, String sql, Map params) {
		this.name = name;
		this.sql = sql;
		// An empty map is stored as null, so getParams() returns null for a statement without
		// parameters and positions() throws for every name.
		this.params = (params == null || params.isEmpty()) ? null : params;
	}

	/**
	 * Registers (or replaces) a statement; params maps a parameter name to its Integer position (1-based),
	 * or to a List of them when the parameter is used more than once; may be null.
	 */
	public static synchronized void registerMS(String name, String sql, Map params) {
		// The replaced statement is closed so its PreparedStatement is not left open after the
		// registry drops it.
		MappedStatement old = (MappedStatement) registry.put(name, new MappedStatement(name, sql, params));
		if (old != null)
			old.close();
	}

	/** Registers (or replaces) a statement whose SQL holds named :param markers; each is replaced by '?' and a name may be used more than once. */
	public static void registerMS(String name, String sql) {
		StringBuffer out = new StringBuffer();
		Map params = new HashMap();
		int pos = 1;
		boolean inQuote = false;
		int len = sql.length();
		for (int i = 0; i < len; i++) {
			char c = sql.charAt(i);
			// A ':' inside a quoted literal is kept as text. A doubled '' toggles twice, so the
			// quote state stays right.
			if (c == '\'')
				inQuote = !inQuote;
			// A "::" cast is not a parameter. At the first ':' the next char is not an identifier
			// start, and at the second the previous char is ':'.
			if (!inQuote && c == ':' && i + 1 < len && Character.isJavaIdentifierStart(sql.charAt(i + 1))
					&& (i == 0 || sql.charAt(i - 1) != ':')) {
				int j = i + 1;
				while (j < len && Character.isJavaIdentifierPart(sql.charAt(j)))
					j++;
				String param = sql.substring(i + 1, j);
				List at = (List) params.get(param);
				if (at == null)
					params.put(param, at = new ArrayList());
				// Positions count in order of appearance across all names, e.g. ":app or :x =
				// :app" gives app=[1,3], x=[2].
				at.add(Integer.valueOf(pos++));
				out.append('?');
				// The loop's i++ then lands on the first character after the name.
				i = j - 1;
				continue;
			}
			out.append(c);
		}
		registerMS(name, out.toString(), params);
	}

	public static synchronized MappedStatement getRegisteredMS(String name) {
		MappedStatement ms = (MappedStatement) registry.get(name);
		if (ms == null)
			throw new JDataRuntimeException("MappedStatement [" + name + "] is not registered");
		return ms;
	}

	public static synchronized boolean isRegisteredMS(String name) {
		return registry.containsKey(name);
	}

	/** Closes every statement; the registry is kept and each statement is prepared again when next used. */
	public static synchronized void closeAll() {
		Iterator it = registry.values().iterator();
		while (it.hasNext())
			((MappedStatement) it.next()).close();
	}

	/** The parameter name to position (or List of positions) map, or null when there are no parameters. */
	public Map getParams() {
		return params;
	}

	/** Binds by name; sqlType is only used for setNull when value is null. */
	public synchronized void setObject(String param, Object value, int sqlType) {
		// Runs first, so an unknown name throws before anything is stored.
		positions(param);
		values.put(param, value);
		// The type is kept per name so getPS() can call setNull again after preparing a new
		// statement.
		nullTypes.put(param, Integer.valueOf(sqlType));
		bind(getPS(), param);
	}

	public synchronized void setInt(String param, int value) {
		setObject(param, Integer.valueOf(value), java.sql.Types.INTEGER);
	}

	/** The bound statement, prepared again if it was closed or the connection changed. */
	public synchronized PreparedStatement getPS() {
		Connection con = DBConnection.getConnection();
		try {
			// A reconnect yields a different Connection, and a statement prepared on the old one
			// must not be reused.
			if (ps == null || psConnection != con || ps.isClosed()) {
				close();
				int type = DBConnection.getDBType();
				if (sql.trim().toLowerCase().startsWith("insert")
						&& type != DBConnection.DB_INFORMIX && type != DBConnection.DB_INTERBASE)
					ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				else
					ps = con.prepareStatement(sql);
				psConnection = con;
				// Bindings were made on the old statement, so they are replayed onto the new one.
				Iterator it = values.keySet().iterator();
				while (it.hasNext())
					bind(ps, (String) it.next());
			}
		}
		catch (SQLException ex) {
			// Left null so the next call tries to prepare again.
			ps = null;
			throw new JDataRuntimeException("Cannot prepare statement [" + name + "] " + sql, ex);
		}
		return ps;
	}

	/** The current name=value bindings. */
	public synchronized String showParams() {
		return values.toString();
	}

	/** Clears the bindings; the statement stays registered for later use. */
	public synchronized void finish() {
		values.clear();
		nullTypes.clear();
		try {
			// clearParameters on a closed statement would throw, so only an open one is cleared.
			if (ps != null && !ps.isClosed())
				ps.clearParameters();
		}
		catch (SQLException ex) {
			logger.warn("clearParameters failed for [" + name + "]", ex);
		}
	}

	public String toString() {
		return "MappedStatement[" + name + "] " + sql;
	}

	private List positions(String param) {
		Object pos = (params == null) ? null : params.get(param);
		if (pos == null)
			throw new JDataRuntimeException("Parameter [" + param + "] not found in MappedStatement [" + name + "] " + sql);
		// A single Integer position is handled the same way as a list of one.
		return (pos instanceof List) ? (List) pos : Collections.singletonList(pos);
	}

	private void bind(PreparedStatement p, String param) {
		Object value = values.get(param);
		try {
			Iterator it = positions(param).iterator();
			while (it.hasNext()) {
				int pos = ((Integer) it.next()).intValue();
				// nullTypes always has this name, because setObject stores both maps together.
				if (value == null)
					p.setNull(pos, ((Integer) nullTypes.get(param)).intValue());
				else
					p.setObject(pos, value);
			}
		}
		catch (SQLException ex) {
			throw new JDataRuntimeException("Cannot set parameter [" + param + "] to [" + value + "] in [" + name + "]", ex);
		}
	}

	private synchronized void close() {
		if (ps != null) {
			try {
				ps.close();
			}
			catch (SQLException ex) {
				logger.debug("Error closing statement [" + name + "]", ex);
			}
		}
		ps = null;
		psConnection = null;
	}
}
