/*
 * PostgreSQL dialect whose INSERT text double-quotes reserved words: the table, each
 * comma-separated column name and the serial column are quoted when they match the reserved list,
 * ignoring case and surrounding spaces. When a serial column is given, "returning" it is appended
 * so the inherited performInsert can read the new key through getGeneratedKeys().
 */
package ie.galrirel.JData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * PostgreSQL dialect: serial/identity column left out of the INSERT, which gets
 * "returning &lt;serialCol&gt;" so the key comes back through getGeneratedKeys().
 */
public class DBPostgres extends DBHelper {

	/**
	 * The words are lower case, and filterReservedWord lower-cases before looking up.
	 */
	private static final Set reserved = new HashSet(Arrays.asList(new String[] {
		"all", "analyse", "analyze", "and", "any", "array", "as", "asc", "asymmetric",
		"authorization", "binary", "both", "case", "cast", "check", "collate", "collation",
		"column", "concurrently", "constraint", "create", "cross", "current_catalog",
		"current_date", "current_role", "current_schema", "current_time", "current_timestamp",
		"current_user", "default", "deferrable", "desc", "distinct", "do", "else", "end",
		"except", "false", "fetch", "for", "foreign", "freeze", "from", "full", "grant",
		"group", "having", "ilike", "in", "initially", "inner", "intersect", "into", "is",
		"isnull", "join", "lateral", "leading", "left", "like", "limit", "localtime",
		"localtimestamp", "natural", "not", "notnull", "null", "offset", "on", "only", "or",
		"order", "outer", "overlaps", "placing", "primary", "references", "returning",
		"right", "select", "session_user", "similar", "some", "symmetric", "table",
		"tablesample", "then", "to", "trailing", "true", "union", "unique", "user", "using",
		"variadic", "verbose", "when", "where", "window", "with" }));

	public DBPostgres() {
	}

	/** Returns the column double-quoted when it is a PostgreSQL reserved word, otherwise unchanged. */
	public String filterReservedWord(String column) {
		// " User " trims and lower-cases to "user", which is listed, so "User" comes back quoted;
		// "name" is not listed and is returned as given, spaces included; null returns null.
		if (column != null && reserved.contains(column.trim().toLowerCase()))
			return "\"" + column.trim() + "\"";
		return column;
	}

	public boolean replaceDoubleQuotes() {
		return true;
	}

	public String buildSQLInsertStatement(String table, StringBuffer cols, StringBuffer values, String serialCol) {
		StringBuffer fcols = new StringBuffer();
		// Empty entries from doubled or trailing commas are skipped: "name,,order," becomes
		// name,"order".
		String[] names = cols.toString().split(",");
		for (int i = 0; i < names.length; i++) {
			if (names[i].trim().length() == 0)
				continue;
			if (fcols.length() != 0)
				fcols.append(',');
			fcols.append(filterReservedWord(names[i].trim()));
		}
		// values goes in as given; only the column list is rebuilt.
		String sql = "insert into " + filterReservedWord(table) + " (" + fcols + ") values (" + values + ")";
		// Table "user", cols "name,order", serialCol "id" gives: insert into "user" (name,"order")
		// values (?,?) returning id.
		if (serialCol != null)
			sql = sql + " returning " + filterReservedWord(serialCol);
		return sql;
	}
}
