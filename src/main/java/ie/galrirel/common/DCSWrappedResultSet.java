/*
 * Wraps a JDBC ResultSet so that reads come back normalized, forwarding cursor moves and reads to
 * the wrapped set held in rs. The string, BigDecimal and untyped object getters pass the driver's
 * value through handleString or handleBigDecimal on the way out. getObject chooses between those
 * handlers from the column class name in the result set metadata, which getMetaData fetches on
 * first use and then keeps. The Raw getters skip that handling and return the driver's value as it
 * stands. The other typed getters, metadata and cursor calls are plain pass-throughs, while each
 * updateXxx method throws an SQLException without reaching the wrapped set.
 */
package ie.galrirel.common;

import ie.galrirel.JData.Helper;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wraps a ResultSet and delegates to it, with some extra handling:
 * strings are returned trimmed and never null, BigDecimals are never null
 * and can be rounded to a fixed scale with setBigDecimalScale().
 * The *Raw methods return the underlying values unchanged.
 * Updates are not supported and throw an SQLException.
 */
public class DCSWrappedResultSet implements ResultSet {

	/**
	 * The wrapped result set that the delegating methods forward to. It is set once by the
	 * constructor and replaced with null only by finalize, after that method has closed it.
	 */
	private ResultSet rs = null;

	// Rounding settings
	private Integer _bdScale = null; // Scale applied to returned BigDecimals, null leaves them unscaled
	/**
	 * No method in this class changes this flag, so handleString trims every string it is given.
	 * String.trim removes leading and trailing characters up to and including the space character,
	 * which covers tabs and line breaks.
	 */
	private boolean _trimStrings = true;
	
	/**
	 * Wraps the given result set.
	 * 
	 * @param rs
	 */
	public DCSWrappedResultSet(ResultSet rs) {
		// Only the reference is stored and nothing is checked or copied. The wrapper and its
		// caller therefore share one cursor, and closing the wrapper closes the wrapped set.
		this.rs = rs;
	}

	/**
	 * Handle a big decimal scaling
	 * 
	 * @param val
	 * @param scale
	 * @return
	 */
	private BigDecimal handleBigDecimal(BigDecimal val, Integer scale) {
		// A SQL NULL read through the wrapper is replaced by Helper.ZERO before any scaling, so
		// the normalized BigDecimal getters never return null. Callers who must tell a null from a
		// real value can check wasNull straight after the read, or use a Raw getter.
		if (val == null) {
			val = Helper.ZERO;
		}

		// Scaling only happens when a scale is given. HALF_UP rounds a tie away from zero: at
		// scale 2, 2.345 becomes 2.35, -2.345 becomes -2.35 and 2.344 becomes 2.34. A larger scale
		// pads with zeros, so 1.5 at scale 2 becomes 1.50.
		if (scale != null) {
			val = val.setScale(scale, RoundingMode.HALF_UP);
		}

		return val;
	}

	/**
	 * Returns the scale currently applied by getBigDecimal(int), getBigDecimal(String) and by
	 * getObject on BigDecimal columns. Null means values keep the scale the driver gave them.
	 */
	public Integer getBigDecimalScale() {
		return _bdScale;
	}

	/**
	 * Takes effect on the next read and is kept for later rows. The getBigDecimal overloads that
	 * take their own scale ignore this value, and the Raw getters are never scaled. Passing null
	 * turns rounding off again.
	 */
	public void setBigDecimalScale(Integer scale) {
		_bdScale = scale;
	}

	/**
	 * Handle a string
	 * 
	 * @param s
	 * @return
	 */
	private String handleString(String s) {
		// A SQL NULL becomes an empty string, so callers of the normalized string getters need no
		// null check. wasNull still reports the null, because it asks the wrapped set about its
		// last read.
		if (s == null) {
			return "";
		}

		// Since _trimStrings is always true, "  abc \t" comes back as "abc", and a value made only
		// of spaces comes back as "", just like a null.
		if (_trimStrings) {
			s = s.trim();
		}

		return s;
	}
	
	/**
	 * Lookup table for column names
	 */
	private LinkedHashMap<String, Integer> _colMap = null;
	
	/**
	 * Lookup the getColumnClass for value requested. 
	 * 
	 * @param col
	 * @return
	 * @throws SQLException
	 */
	private String getColumnClass(Integer col) throws SQLException {
		// Goes through getMetaData rather than rs, so the first call also fills the cached
		// metadata that later lookups reuse.
		return getMetaData().getColumnClassName(col);
	}
	
	/**
	 * The label is turned into an index by findColumn on the wrapped set, so the driver's own
	 * rules for matching labels apply. An unknown label fails there with the driver's
	 * SQLException.
	 */
	private String getColumnClass(String col) throws SQLException {
		return getMetaData().getColumnClassName(findColumn(col));
	}

	/**
	 * Handle the return types and format appropriately
	 * @param o
	 * @param columnType
	 * @return
	 */
	private Object handleObject(Object o, String columnType) {
		// The branch is chosen from the class name the metadata reports for the column, not from
		// the runtime class of the value. The value is cast to that type before it is handled, so
		// a null in a String column becomes "" and a null in a BigDecimal column becomes
		// Helper.ZERO.
		if (String.class.getName().equals(columnType)) {
			return handleString((String) o);
		} else if (BigDecimal.class.getName().equals(columnType)) {
			return handleBigDecimal((BigDecimal) o, _bdScale);
		} else {
			// Values of any other column class, nulls included, are returned untouched. A
			// Timestamp or Integer column therefore reads the same as through getObjectRaw.
			return o;
		}
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		// Uses the instance-wide scale. With setBigDecimalScale(2), a stored 10.005 is returned as
		// 10.01 and a null as Helper.ZERO at scale 2. With the scale left at null, the driver's
		// value comes back unchanged unless it is null.
		return handleBigDecimal(rs.getBigDecimal(columnIndex), _bdScale);
	}

	/**
	 * Returns the driver's value unchanged: it can be null and keeps the driver's scale whatever
	 * _bdScale holds.
	 */
	public BigDecimal getBigDecimalRaw(int columnIndex) throws SQLException {
		return rs.getBigDecimal(columnIndex);
	}
	
	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return handleBigDecimal(rs.getBigDecimal(columnLabel), _bdScale);
	}

	public BigDecimal getBigDecimalRaw(String columnLabel) throws SQLException {
		return rs.getBigDecimal(columnLabel);
	}
	
	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// The scale argument replaces _bdScale for this call only. The driver is asked for that
		// scale and the result is then set to it again with HALF_UP, so a null still comes back as
		// Helper.ZERO at the requested scale, for example 0.000 for scale 3 if Helper.ZERO is
		// zero.
		return handleBigDecimal(rs.getBigDecimal(columnIndex, scale), scale);
	}

	
	public BigDecimal getBigDecimalRaw(int columnIndex, int scale) throws SQLException {
		return rs.getBigDecimal(columnIndex, scale);
	}
	
	@Override
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		// Same as the index form above: the given scale overrides _bdScale, and a null becomes
		// Helper.ZERO at that scale.
		return handleBigDecimal(rs.getBigDecimal(columnLabel, scale), scale);
	}

	
	public BigDecimal getBigDecimalRaw(String columnLabel, int scale) throws SQLException {
		return rs.getBigDecimal(columnLabel, scale);
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		// The value is read from the wrapped set first, using the caller's type map, and only then
		// is the column class looked up. That class, not the mapped value's class, decides whether
		// string or BigDecimal handling applies.
		return handleObject(rs.getObject(columnIndex, map), getColumnClass(columnIndex));
	}

	public Object getObjectRaw(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return rs.getObject(columnIndex, map);
	}
	
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		// For example, a column whose metadata reports java.lang.String and holds " x " is
		// returned as "x", while getObjectRaw(columnIndex) would return " x ".
		return handleObject(rs.getObject(columnIndex), getColumnClass(columnIndex));
	}

	public Object getObjectRaw(int columnIndex) throws SQLException {
		return rs.getObject(columnIndex);
	}
	
	@Override
	public Object getObject(String columnLabel) throws SQLException {
		// The label is resolved twice: once by the driver for the read and once through findColumn
		// to find the column class for handleObject.
		return handleObject(rs.getObject(columnLabel), getColumnClass(columnLabel));
	}

	public Object getObjectRaw(String columnLabel) throws SQLException {
		return rs.getObject(columnLabel);
	}
	
	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		// Combines the label lookup above with the caller's type map. Only the metadata class name
		// decides the handling, as in the index form.
		return handleObject(rs.getObject(columnLabel, map), getColumnClass(columnLabel));
	}

	public Object getObjectRaw(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return rs.getObject(columnLabel, map);
	}
	
	@Override
	public boolean wasNull() throws SQLException {
		// Answers for the last read made on the wrapped set. This is the way to detect SQL NULL
		// after getString has returned "" or getBigDecimal has returned Helper.ZERO.
		return rs.wasNull();
	}

	@Override
	public boolean last() throws SQLException {
		return rs.last();
	}

	@Override
	public boolean isLast() throws SQLException {
		return rs.isLast();
	}

	@Override
	public boolean isFirst() throws SQLException {
		return rs.isFirst();
	}

	@Override
	public boolean isClosed() throws SQLException {
		return rs.isClosed();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		return rs.isBeforeFirst();
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		return rs.isAfterLast();
	}

	@Override
	public void insertRow() throws SQLException {
		rs.insertRow();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return rs.getWarnings();
	}

	@Override
	public int getType() throws SQLException {
		return rs.getType();
	}

	@Override
	public Statement getStatement() throws SQLException {
		return rs.getStatement();
	}

	@Override
	public int getRow() throws SQLException {
		return rs.getRow();
	}

	/**
	 * Metadata cached by getMetaData on its first call and reused by every later column class
	 * lookup, so the driver is asked for it at most once per wrapper.
	 */
	private ResultSetMetaData _meta = null;
	
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Filled lazily on the first call. The column name map is built at the same time, indexed
		// from 1 to getColumnCount inclusive. With three columns, i takes 1, 2 and 3, and a name
		// seen twice keeps the later index.
		if (_meta == null) {
			_meta = rs.getMetaData();
			
			_colMap = new LinkedHashMap<>();
			for (int i=1; i<_meta.getColumnCount()+1; i++) {
				_colMap.put(_meta.getColumnName(i), i);
			}
		}
		return _meta;
	}

	@Override
	public void afterLast() throws SQLException {
		rs.afterLast();
	}

	@Override
	public void beforeFirst() throws SQLException {
		rs.beforeFirst();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		rs.cancelRowUpdates();
	}

	@Override
	public void clearWarnings() throws SQLException {
		rs.clearWarnings();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Always throws, so neither this class nor a subclass calling super.clone can produce a
		// second wrapper over the same cursor.
		throw new CloneNotSupportedException(); // Uncloneable
	}

	@Override
	public void close() throws SQLException {
		// The wrapper holds no resource of its own, so closing it only closes the wrapped set. The
		// cached metadata stays in place.
		rs.close();
	}

	@Override
	public void deleteRow() throws SQLException {
		rs.deleteRow();
	}

	/**
	 * Closes the underlying result set if it is still open
	 */
	@Override
	protected void finalize() throws Throwable {
		// Closes the wrapped set only if it is still open. Exceptions from close are swallowed so
		// that they do not escape finalization, and rs is cleared afterwards so the reference is
		// dropped.
		if (rs != null && !rs.isClosed()) {
			try {
				rs.close();
			} catch (Exception e) {
			}

			rs = null;
		}
	}

	@Override
	public boolean first() throws SQLException {
		return rs.first();
	}

	@Override
	public int getConcurrency() throws SQLException {
		return rs.getConcurrency();
	}

	@Override
	public String getCursorName() throws SQLException {
		return rs.getCursorName();
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return rs.getFetchDirection();
	}

	@Override
	public int getFetchSize() throws SQLException {
		return rs.getFetchSize();
	}

	@Override
	public int getHoldability() throws SQLException {
		return rs.getHoldability();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		rs.moveToCurrentRow();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		rs.moveToInsertRow();
	}

	@Override
	public boolean next() throws SQLException {
		// The wrapper keeps no row state of its own. After next, every getter, normalized or Raw,
		// reads the row the wrapped set's cursor now points at.
		return rs.next();
	}

	@Override
	public boolean previous() throws SQLException {
		return rs.previous();
	}

	@Override
	public void refreshRow() throws SQLException {
		rs.refreshRow();
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return rs.rowDeleted();
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return rs.rowInserted();
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return rs.rowUpdated();
	}

	@Override
	public String toString() {
		return rs.toString();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		// Every update method in this class follows this pattern. It throws an SQLException with
		// the same message before touching rs, so nothing is written to the wrapped set through
		// the wrapper.
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateRow() throws SQLException {
		// Like the column updates, updateRow throws without asking the wrapped set. A caller
		// cannot push changes through the wrapper even if the wrapped set is updatable.
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public boolean equals(Object obj) {
		return rs.equals(obj);
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		// The date and time getters, with or without a Calendar, pass the driver's value through
		// unchanged, so a null date is returned as null.
		return rs.getTimestamp(columnIndex, cal);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return rs.getTime(columnIndex, cal);
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return rs.getDate(columnIndex, cal);
	}

	@Override
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return rs.getUnicodeStream(columnLabel);
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
		return rs.getURL(columnLabel);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return rs.getTimestamp(columnLabel);
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return rs.getTime(columnLabel);
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		// Normalized like the index form: a null becomes "" and the value is trimmed. Use
		// getStringRaw to keep whitespace or see the null.
		return handleString(rs.getString(columnLabel));
	}

	public String getStringRaw(String columnLabel) throws SQLException {
		// Returns exactly what the driver gives, which can be null and can carry leading or
		// trailing whitespace.
		return rs.getString(columnLabel);
	}
	
	@Override
	public short getShort(String columnLabel) throws SQLException {
		return rs.getShort(columnLabel);
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return rs.getSQLXML(columnLabel);
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return rs.getRowId(columnLabel);
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return rs.getRef(columnLabel);
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		// getNString is not routed through handleString, so it can return null and keeps
		// whitespace, unlike getString on the same column.
		return rs.getNString(columnLabel);
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return rs.getNClob(columnLabel);
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return rs.getNCharacterStream(columnLabel);
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return rs.getLong(columnLabel);
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return rs.getBlob(columnLabel);
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return rs.getBinaryStream(columnLabel);
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return rs.getAsciiStream(columnLabel);
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return rs.getArray(columnLabel);
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// Also used by getColumnClass(String) to map a label to the index that the metadata
		// expects.
		return rs.findColumn(columnLabel);
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return rs.getBoolean(columnLabel);
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return rs.getByte(columnLabel);
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return rs.getBytes(columnLabel);
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return rs.getCharacterStream(columnLabel);
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		return rs.getClob(columnLabel);
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return rs.getDate(columnLabel);
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return rs.getDouble(columnLabel);
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return rs.getFloat(columnLabel);
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return rs.getInt(columnLabel);
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// Both isWrapperFor and unwrap are answered by the wrapped set, so they report the
		// driver's wrapper chain rather than this class.
		return rs.isWrapperFor(iface);
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return rs.getUnicodeStream(columnIndex);
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		return rs.getURL(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return rs.getTimestamp(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return rs.getTime(columnIndex);
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		// For example, a CHAR(5) value "ab   " is returned as "ab", and a null as "".
		return handleString(rs.getString(columnIndex));
	}

	public String getStringRaw(int columnIndex) throws SQLException {
		return rs.getString(columnIndex);
	}
	
	@Override
	public short getShort(int columnIndex) throws SQLException {
		return rs.getShort(columnIndex);
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return rs.getSQLXML(columnIndex);
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		return rs.getRowId(columnIndex);
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		return rs.getRef(columnIndex);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		return rs.getNString(columnIndex);
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		return rs.getNClob(columnIndex);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return rs.getNCharacterStream(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return rs.getLong(columnIndex);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		return rs.getBoolean(columnIndex);
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		return rs.getBlob(columnIndex);
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return rs.getBinaryStream(columnIndex);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return rs.getAsciiStream(columnIndex);
	}

	@Override
	public boolean absolute(int row) throws SQLException {
		// Cursor positioning is forwarded unchanged. Whether absolute, relative or previous work
		// depends on the scroll type of the wrapped set.
		return rs.absolute(row);
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		return rs.getArray(columnIndex);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		return rs.getByte(columnIndex);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		return rs.getBytes(columnIndex);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return rs.getCharacterStream(columnIndex);
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		return rs.getClob(columnIndex);
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		return rs.getDate(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return rs.getDouble(columnIndex);
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return rs.getFloat(columnIndex);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return rs.getInt(columnIndex);
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		return rs.relative(rows);
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		// Fetch settings are forwarded unchanged to the wrapped set.
		rs.setFetchDirection(direction);
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		rs.setFetchSize(rows);
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return rs.getTimestamp(columnLabel, cal);
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return rs.getTime(columnLabel, cal);
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return rs.getDate(columnLabel, cal);
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Returns whatever the wrapped set returns for the requested interface. The driver's
		// object is not wrapped again, so values read through it skip trimming and scaling.
		return rs.unwrap(iface);
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw new SQLException("Update not supported");
	}

	@Override
	public int hashCode() {
		// The hash code is the wrapped set's, in line with equals, which also delegates to the
		// wrapped set.
		return rs.hashCode();
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
