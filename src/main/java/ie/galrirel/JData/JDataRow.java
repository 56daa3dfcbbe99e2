/*
 * Holds one database row of an EntityTable as a map from column name to a ColumnData pair of
 * current and original values, built from the table's column list when the row gets its table. A
 * row is filled from a ResultSet by loadFromRS or through the typed setters, and save() then picks
 * insert, update or delete from the persistent and deleted flags. Each of those binds values into
 * a MappedStatement registered under the table name plus a suffix. The typed getters convert
 * stored values and give defaults for null, and isDirty tracks edits. After a successful delete
 * the row is flagged invalid, and most methods refuse to run from then on.
 */
package ie.galrirel.JData;

import ie.galrirel.common.ApplicationException;
import ie.galrirel.common.DCSComboBoxModel;
import ie.galrirel.common.Period;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class JDataRow implements Serializable, DirtyObservable {

	/**
	 * Returned by getGregorianCalendar when the column value is null.
	 */
	private final static GregorianCalendar NULL_DATE = null;

	private final static Logger logger = Logger.getLogger("JData");

	/**
	 * Shared by every row; parses String values bound to DATE and TIMESTAMP columns using a
	 * day/month/year pattern.
	 */
	private static final SimpleDateFormat datef = new SimpleDateFormat(
			"dd/MM/yyyy");
	/**
	 * Selectors passed to convertedValue to choose which of the two stored values is converted.
	 */
	private static final int CURRENT_VALUE = 0;
	private static final int ORIGINAL_VALUE = 1;

	/**
	 * Assigned only by setTable. The no-argument constructor leaves it null.
	 */
	private EntityTable myTable = null;
	/**
	 * Set by setColumnValue on the first change and by setColumnOriginalValue. Cleared by
	 * loadFromRS, insert and update; update() returns without SQL while it is false.
	 */
	private boolean isDirty = false;
	/**
	 * True once the row is loaded or inserted. save() uses it to choose update/delete over insert,
	 * and setPersistant can overwrite it.
	 */
	private boolean isPersistent = false;
	/**
	 * Set by setDeleted. save() then deletes instead of updating, and checkDeleted blocks insert,
	 * update, revert, snapShot and atomicIncrement.
	 */
	private boolean isDeleted = false;
	/**
	 * Set at the end of a successful delete(). From then on checkInvalid throws from most public
	 * methods.
	 */
	private boolean isInvalid = false;
	/**
	 * Only stored and read back through setInCreation and isInCreation here.
	 */
	private boolean isInCreation = false;
	/**
	 * Keyed by the name ColumnInfo reports, with one ColumnData per table column. Filled once in
	 * setTable and never added to afterwards.
	 */
	private final Map columns = new HashMap();
	/**
	 * Extra result-set values named by the table's lookup list, or put by setLookupCol. Insert and
	 * update never bind them.
	 */
	private final Map lookupcols = new HashMap();
	private boolean debug = false;
	/**
	 * Holds only one observer; addDirtyObserver replaces any earlier one.
	 */
	private DirtyObserver dirtyobs = null;
	/**
	 * Read from the "rowid" result column when the table uses rowid. Update and delete then bind
	 * it instead of the primary key columns.
	 */
	private Integer rowID;

	/**
	 * Drops the references to the table, observer and rowID after the superclass finalizer has
	 * run.
	 */
	protected void finalize() throws Throwable {
		super.finalize();
		myTable = null;
		dirtyobs = null;
		rowID = null;
	}

	/**
	 * Leaves the table unset and the column map empty.
	 */
	public JDataRow() { // no table
	}

	/**
	 * Builds one empty ColumnData per table column through setTable.
	 */
	public JDataRow(EntityTable table) {
		setTable(table);
	}

	/**
	 * Guard used before operations that a row marked for deletion must not perform.
	 */
	private final void checkDeleted() {
		if (isDeleted) {
			throw new JDataRuntimeException("Operation not allowed - Object is Marked to be deleted");
		}
	}

	/**
	 * Simple Check that the object has not been save(deletion).
	 */
	private final void checkInvalid() {
		// Thrown only after delete() has run successfully on this row.
		if (isInvalid) {
			throw new RuntimeException("Operation not allowed - That data has already been deleted.");
		}
	}

	/**
	 * When enabled, setColumnValue prints each change it checks while the row is still clean.
	 */
	public final void setDebug(boolean enabled) {
		this.debug = enabled;
	}

	/**
	 * Lists each column as name[original] -> [current], with the class of the current value when
	 * it is not null.
	 */
	public String toString() {
		StringBuffer s = new StringBuffer();

		s.append("Table : " + myTable.getTableName() + "\n");
		Iterator it = columns.values().iterator();
		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();
			String cls = "";
			if (thisCol.currentValue != null) {
				cls = "[" + thisCol.currentValue.getClass().toString() + "]";
			}
			String thisRow = thisCol.colInfo.getName() + "[" + thisCol.originalValue + "] -> [" + thisCol.currentValue
					+ "]" + cls + "\n";
			s.append(thisRow);
		}
		return s.toString();
	}

	/**
	 * May run only once per row, because replacing the table would leave columns from the old
	 * table in the map.
	 */
	private void setTable(EntityTable table) {
		if (myTable != null) {
			throw new JDataRuntimeException("Cannot change an objects table once set");
		}
		myTable = table;
		// Both values of each column start as null until a load or a set.
		Iterator it = myTable.columnIterator();
		while (it.hasNext()) {
			ColumnInfo colInfo = (ColumnInfo) it.next();
			ColumnData newCol = new ColumnData(colInfo);
			columns.put(newCol.colInfo.getName(), newCol);
		}
	}

	/**
	 * Builds a PK if PK is a single value just returns the value. If the PK is
	 * a mulit key it will return a HashMap
	 */
	public final Object getPK() {
		checkInvalid();

		// With one key, for example {"id"}, the converted value of "id" is returned directly. With
		// two keys, for example {"a","b"}, a HashMap from getPKHash is returned.
		String[] pks = myTable.getPrimaryKeys();
		Object oRet = null;
		if (pks.length == 1) {
			oRet = (getColumnValue(pks[0]));
		} else {
			oRet = (getPKHash());
		}
		return oRet;
	}

	/**
	 * Each key column is read through getColumnValue, so the map holds converted values, such as
	 * 1/0 for a Boolean stored in an INTEGER column.
	 */
	public HashMap getPKHash() {
		checkInvalid();

		String[] pks = myTable.getPrimaryKeys();
		HashMap h = new HashMap();
		for (int i = 0; i < pks.length; i++) {
			h.put(pks[i], getColumnValue(pks[i]));
		}
		return (h);
	}

	public EntityTable getEntityTable() {
		return myTable;
	}

	/**
	 * currentValue is what the setters change. originalValue is the last loaded, saved or
	 * snapshotted value. colInfo supplies the name, type, size and the nullable, auto-increment,
	 * primary-key and lock flags used throughout.
	 */
	public class ColumnData implements Serializable {

		public Object currentValue = null;
		public Object originalValue = null;
		public ColumnInfo colInfo = null;

		public ColumnData(ColumnInfo colInfo) {
			this.colInfo = colInfo;
		}
	}

	/*
	 * This will mark the object for deletion
	 */
	public void setDeleted() {
		checkInvalid();

		// Marking twice is refused, so a second mark needs an unDelete in between.
		if (isDeleted)
			throw new JDataRuntimeException("Object is already deleted");
		isDeleted = true;
	}

	/**
	 * Does not call checkInvalid, unlike setDeleted.
	 */
	public void unDelete() {
		if (!isDeleted)
			throw new JDataRuntimeException("Object is not deleted");
		isDeleted = false;
	}

	public final boolean isDeleted() {
		return isDeleted;
	}

	public final void setInCreation(boolean i) {
		checkInvalid();
		isInCreation = i;
	}

	public final boolean isInCreation() {
		checkInvalid();
		return isInCreation;
	}

	/**
	 * Every table column must appear in the result set under its own name; a missing one throws
	 * and stops the load part-way.
	 */
	public void loadFromRS(ResultSet rs) {
		if (rs == null)
			throw new IllegalArgumentException("Result set is null");
		Iterator it = columns.values().iterator();
		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();
			try {
				thisCol.currentValue = rs.getObject(thisCol.colInfo.getName());
			} catch (SQLException e) {
				throw new JDataRuntimeException("Cannot retrieve column [" + thisCol.colInfo.getName() + "]", e);
			}
			// Make a copy for the original stash
			thisCol.originalValue = thisCol.currentValue;
		}

		// A loaded row is clean and persistent, so a later save() runs update rather than insert.
		isDirty = false;
		isPersistent = true;

		/*
		 * Lookup columns are optional; any that are missing from the result
		 * set are skipped.
		 */
		Iterator lookupIt = myTable.getLookupCols().iterator();
		// A lookup column missing from the result set raises SQLException, which is ignored, so it
		// simply gets no entry in lookupcols.
		while (lookupIt.hasNext()) {
			String colname = (String) lookupIt.next();
			try {
				Object value = rs.getObject(colname);
				lookupcols.put(colname, value);

			} catch (SQLException e) {

			}
		}
		// The rowid column is required here, unlike the lookup columns; its absence aborts the
		// load.
		if (myTable.isRowIDUsed()) {
			try {
				rowID = new Integer(rs.getInt("rowid"));
			} catch (SQLException ex) {
				throw new RuntimeException("Table [" + myTable.getTableName() + "] is marked to use rowid but it was not found in rs");
			}
		}
	}

	public final boolean isPersistent() {
		checkInvalid();
		
		return isPersistent;
	}

	// Column Get / Set methods
	public void setColumnValue(String col, Object o) {
		checkInvalid();
		// The caller's name is first passed through DBConnection.getOverriddenName for this table,
		// and the result is the key looked up in columns.
		col = DBConnection.getOverriddenName(myTable.getTableName(), col);
		if (columns.containsKey(col)) {
			ColumnData thisCol = ((ColumnData) columns.get(col));
			// Nullability is checked before the value is stored, so a rejected null leaves the
			// column unchanged.
			if (o == null) {
				if (!thisCol.colInfo.getNullable()) {
					throw new JDataRuntimeException(myTable.getTableName() + "." + col + " cannot be set to null");
				}
			}

			Object orig = thisCol.currentValue;
			thisCol.currentValue = o;
			// The change test runs only while the row is clean and compares with the previous
			// current value, not the original. For example, if the current value is "A", setting
			// "A" keeps the row clean, setting "B" makes it dirty, and setting "A" again
			// afterwards leaves it dirty.
			if (!isDirty) {
				// Null over null returns before the debug print, and there is no observer call.
				if (orig == null && o == null) {
					return;
				}
				if (o == null) {
					isDirty = true;
				} else { // o is not null

					if (!o.equals(orig)) {
						isDirty = true;
					}
				}
                               
				// This block runs only while the row was clean on entry, so the observer hears
				// true just once, on the clean-to-dirty transition.
				if (isDirty())
				notifyObservers(true);

				if (debug)
					System.out.println("[" + getEntityTable().getTableName() + "] set " + col + "= [" + o + "] was [" + orig + "] Dirty:" + isDirty);
			}
		} else {
			throw new JDataRuntimeException("Column [" + col + "] does not exist in table [" + myTable.getTableName() + "]");
		}
	}

	/**
	 * @param col	Name of column
	 * @param o	The original value of the column before its current value.
	 */
	private final void setColumnOriginalValue(String col, Object o) {
		// Used by insert to record a generated key as the original value. It also sets isDirty,
		// which insert clears again at its end.
		checkInvalid();
		checkDeleted();
		col = DBConnection.getOverriddenName(myTable.getTableName(), col);
		if (columns.containsKey(col)) {
			ColumnData thisCol = ((ColumnData) columns.get(col));
			if (o == null) {
				if (!thisCol.colInfo.getNullable()) {
					throw new JDataRuntimeException("Column [" + col + "] cannot be set to null");
				}
			}

			thisCol.originalValue = o;
			isDirty = true;
		} else {
			throw new JDataRuntimeException("Column [" + col + "] does not exist in table [" + myTable.getTableName() + "]");
		}
	}

	/**
	 * The value comes back through convertedValue. For example, a Boolean true in an INTEGER
	 * column reads as Integer 1, and a 10-character string in a VARCHAR of size 4 reads as its
	 * first 4 characters.
	 */
	public final Object getColumnValue(String col) {
		checkInvalid();
		col = DBConnection.getOverriddenName(myTable.getTableName(), col);
		if (columns.containsKey(col)) {
			ColumnData thisCol = ((ColumnData) columns.get(col));
			return (convertedValue(thisCol));
		} else {
			throw new JDataRuntimeException("Column [" + col + "] does not exist in table [" + myTable.getTableName() + "]");
		}
	}

	/**
	 * Retrieves the original (last loaded or saved) value of the column.
	 */
	public final Object getColumnOriginalValue(String col) {
		// Converts the original value with the same per-type rules that getColumnValue applies to
		// the current value.
		checkInvalid();
		col = DBConnection.getOverriddenName(myTable.getTableName(), col);
		if (columns.containsKey(col)) {
			ColumnData thisCol = ((ColumnData) columns.get(col));
			return (convertedValue(thisCol, ORIGINAL_VALUE));
		} else {
			throw new JDataRuntimeException("Column [" + col + "] does not exist in table [" + myTable.getTableName() + "]");
		}
	}

	public final void setString(String col, String value) {
		// Strings are stored as given. Trimming happens only on read in getString, and truncation
		// happens in convertedValue.
		setColumnValue(col, value);
	}

	/**
	 * Brings Null Strings in as Empty and trimms end spaces.
	 */
	public final String getString(String col) {
		// Null reads as "". A String loses trailing whitespace through StringUtils.stripEnd with a
		// null strip set, and other types use toString.
		Object oTemp = getColumnValue(col);
		if (oTemp == null)
			return "";
		if (oTemp instanceof String) {
			String str = (String) oTemp;
			str = StringUtils.stripEnd(str, null);
			return str;
		}

		return (oTemp.toString());
	}

	public final void setBoolean(String col, boolean value) {
		// The autoboxed Boolean is stored as is. convertedValue turns it into 1 or 0 for TINYINT,
		// INTEGER and SMALLINT columns.
		setColumnValue(col, value);
	}

	public final boolean getBoolean(String col) {
		// Null is false, and a number is true only when its int value is 1, so 2 or -1 read as
		// false. Strings and other types throw.
		Object oTemp = getColumnValue(col);
		if (oTemp == null)
			return false;
		if (oTemp instanceof Boolean) {
			return (Boolean) oTemp;
		} else if (Number.class.isAssignableFrom(oTemp.getClass())) {
			int i = ((Number) oTemp).intValue();

			return (i == 1);
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'intValue'");
		}
	}

	/**
	 * Any Number is narrowed with intValue, so a BigDecimal 3.7 reads as 3. Null reads as 0.
	 */
	public final int getInt(String col) {
		Object oTemp = getColumnValue(col);
		if (oTemp == null)
			return 0;
		if (Number.class.isAssignableFrom(oTemp.getClass())) {
			return ((Number) oTemp).intValue();
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'intValue'");
		}
	}

	public final void setInt(String col, int value) {
		setColumnValue(col, new Integer(value));
	}

	public final void setShort(String col, Short value) {
		setColumnValue(col, value);
	}

	/**
	 * A Short is unboxed directly. Other numbers use shortValue, so an Integer 70000 reads as 4464
	 * after the wrap past 65536.
	 */
	public final short getshort(String col) {
		Object oTemp = getColumnValue(col);
		if (oTemp == null)
			return 0;
		if (oTemp instanceof Short) {
			return (Short) oTemp;
		}
		if (Number.class.isAssignableFrom(oTemp.getClass())) {
			return ((Number) oTemp).shortValue();
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'shortValue'");
		}
	}

	/**
	 * Boxes the primitive so the dirty test in setColumnValue can compare it with equals.
	 */
	public final void setshort(String col, short value) {
		setColumnValue(col, new Short(value));
	}

	public final void setInteger(String col, Integer value) {
		setColumnValue(col, value);
	}

	/**
	 * Like getInt() but returns an Integer; a null value gives 0.
	 */
	public final Integer getInteger(String col) {
		// Null reads as 0, so callers cannot tell null from zero; getNullInteger keeps that
		// difference.
		Object oTemp = getColumnValue(col);
		if (oTemp == null)
			return new Integer(0);
		if (Number.class.isAssignableFrom(oTemp.getClass())) {
			return new Integer(((Number) oTemp).intValue());
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'intValue'");
		}
	}

	/**
	 * Same conversion as getInteger, but a null column stays null.
	 */
	public final Integer getNullInteger(String col) {
		Object oTemp = getColumnValue(col);
		if (oTemp == null)
			return null;
		if (Number.class.isAssignableFrom(oTemp.getClass())) {
			return new Integer(((Number) oTemp).intValue());
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'intValue'");
		}
	}

	public final void setBigDecimal(String col, BigDecimal value) {
		setColumnValue(col, value);
	}

	/**
	 * Null reads as zero. A non-BigDecimal number goes through its toString, so Integer 5 becomes
	 * BigDecimal 5 and Double 0.1 becomes 0.1.
	 */
	public final BigDecimal getBigDecimal(String col) {
		Object oTemp = getColumnValue(col);
		if (oTemp == null)
			return BigDecimal.valueOf(0);
		if (oTemp instanceof BigDecimal) {
			return (BigDecimal) oTemp;
		} else if (Number.class.isAssignableFrom(oTemp.getClass())) {
			return new BigDecimal(oTemp.toString());
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'intValue' and BigDecimal");
		}
	}

	/**
	 * Same rules as getBigDecimal, applied to the converted original value.
	 */
	public final BigDecimal getOrigBigDecimal(String col) {
		Object oTemp = getColumnOriginalValue(col);
		if (oTemp == null)
			return BigDecimal.valueOf(0);
		if (oTemp instanceof BigDecimal) {
			return (BigDecimal) oTemp;
		} else if (Number.class.isAssignableFrom(oTemp.getClass())) {
			return new BigDecimal(oTemp.toString());
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'intValue' and BigDecimal");
		}
	}

	/**
	 * Same rules as getInt, applied to the converted original value.
	 */
	public final int getOrigInt(String col) {
		Object oTemp = getColumnOriginalValue(col);
		if (oTemp == null)
			return 0;
		if (Number.class.isAssignableFrom(oTemp.getClass())) {
			return ((Number) oTemp).intValue();
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a Number to perform an 'intValue'");
		}
	}

	/**
	 * Unlike getString, this does not strip the value, and a non-String original throws instead of
	 * using toString.
	 */
	public final String getOrigString(String col) {
		Object oTemp = getColumnOriginalValue(col);
		if (oTemp == null)
			return new String("");
		if (String.class.isAssignableFrom(oTemp.getClass())) {
			return (String) oTemp;
		} else {
			throw new JDataRuntimeException("Cannot convert Object to a String");
		}
	}

	public final void setGregorianCalendar(String col, GregorianCalendar value) {
		setColumnValue(col, value);
	}

	/**
	 * Reads the converted value. A java.sql.Date or Timestamp is copied into a new calendar in the
	 * default zone, and other classes throw.
	 */
	public final GregorianCalendar getGregorianCalendar(String col) {
		Object oTemp = getColumnValue(col);
		GregorianCalendar thisDate = new GregorianCalendar();
		if (oTemp == null)
			return NULL_DATE;
		if (oTemp instanceof Date) {
			thisDate.setTimeInMillis(((Date) oTemp).getTime());
			return thisDate;
		} else if (oTemp instanceof Timestamp) {
			thisDate.setTimeInMillis(((Timestamp) oTemp).getTime());
			return thisDate;
		} else {
			throw new JDataRuntimeException("Cannot convert '" + col + "' [" + oTemp.getClass()+ "] to a Gregorian Calendar");
		}
	}

	public final void setDate(String col, java.util.Date value) {
		setColumnValue(col, value);
	}

	/**
	 * A Timestamp or java.sql.Date is copied into a new java.util.Date with the same milliseconds.
	 * A plain java.util.Date is returned as the stored object.
	 */
	public final java.util.Date getDate(String col) {
		Object oTemp = getColumnValue(col);
		java.util.Date thisDate = new java.util.Date();
		if (oTemp == null)
			return null;
		if (oTemp instanceof Timestamp) {
			thisDate.setTime(((Timestamp) oTemp).getTime());
			return thisDate;
		} else if (oTemp instanceof Date) {
			thisDate.setTime(((Date) oTemp).getTime());
			return thisDate;
		} else if (oTemp instanceof java.util.Date) {
			return (java.util.Date) oTemp;
		} else {
			throw new JDataRuntimeException("Cannot convert '" + col + "' [" + oTemp.getClass()
					+ "] to a java.util.Date");
		}
	}

	public final void setSQLDate(String col, Date value) {
		setColumnValue(col, value);
	}

	/**
	 * Also works with time Objects
	 */
	public final Date getSQLDate(String col) {
		// A java.sql.Date is returned as is. A Timestamp or any other java.util.Date is copied
		// into the fresh java.sql.Date built above. Null reads as null.
		Object oTemp = getColumnValue(col);
		Date thisDate = new Date(new java.util.Date().getTime());
		if (oTemp == null)
			return null;
		if (oTemp instanceof Date) {
			return (Date) oTemp;
		} else if (oTemp instanceof Timestamp) {
			thisDate.setTime(((Timestamp) oTemp).getTime());
			return thisDate;
		} else if (oTemp instanceof java.util.Date) {
			thisDate.setTime(((java.util.Date) oTemp).getTime());
			return thisDate;
		} else {
			throw new JDataRuntimeException("Cannot convert '" + col + "' [" + oTemp.getClass()
					+ "] to a Gregorian Calendar");
		}
	}

	/**
	 * Allowed only for a row that is neither persistent nor marked deleted. Every column is bound
	 * into the statement registered as "<table>.INSERT".
	 */
	public void insert() {
		checkInvalid();
		checkDeleted();
		if (isPersistent) {
			throw new JDataRuntimeException("Attempt to insert an already persistent Row.");
		}

		MappedStatement sqlInsert = MappedStatement.getRegisteredMS(getEntityTable().getTableName() + ".INSERT");
                
                Iterator it = columns.values().iterator();
                while(it.hasNext()) {

			ColumnData thisCol = (ColumnData) it.next();

			/* make a copy, just in case */
			thisCol.originalValue = thisCol.currentValue;

			// An auto-increment column gets its value from the DB helper. It is then left out of
			// the binding when the helper says the column need not be inserted.
			if (thisCol.colInfo.getAutoInc()) {
				thisCol.currentValue = DBConnection.getDBHelper().getValueForIncrementColumn();

				if (!DBConnection.getDBHelper().needsIncColInserted())
					continue;
			}
			
			// A lock column always starts at 0, whatever was set on it.
			if (thisCol.colInfo.isLockCol()) {
				thisCol.currentValue = new Integer(0);
			}

			// Auto-increment columns are exempt because their value comes from the database.
			if (thisCol.currentValue == null && !thisCol.colInfo.getNullable()
					&& !thisCol.colInfo.getAutoInc()) {
				throw new JDataRuntimeException("Insert into [" + myTable.getTableName() 
						+ "] Column [" + thisCol.colInfo.getName() +"] cannot be Null");
			}
			// The insert conversion differs from convertedValue. It logs truncation, accepts Time
			// under DATE and has no size-1024 TIMESTAMP branch.
			Object converted = convertedValueInsert(thisCol);
			sqlInsert.setObject(thisCol.colInfo.getName(), converted, thisCol.colInfo.getType());
		}

		try {
			// The second argument tells the helper whether the table has an identity column. A
			// non-zero returned key is written into both the current and the original value.
			int key = DBConnection.getDBHelper().performInsert(sqlInsert.getPS(), myTable.getIndentity() != null);
			if(key != 0 && myTable.getIndentity() != null){
				this.setColumnValue(myTable.getIndentity(), new Integer(key));
				this.setColumnOriginalValue(myTable.getIndentity(), new Integer(key));
			}else if(!myTable.getSequenceName().isEmpty()){
				ResultSet rs = Helper.executeQuery("select currval('"+myTable.getSequenceName()+"') as id");
				try{
					rs.next();
					key = rs.getInt("id");
					this.setColumnValue(myTable.getIndentity(), new Integer(key));
					this.setColumnOriginalValue(myTable.getIndentity(), new Integer(key));
				}catch(SQLException ex){
					throw new JDataRuntimeException("Cannot read sequence [" + myTable.getSequenceName() + "]", ex);
				}finally{
					Helper.killResultSetandStatement(rs);
				}
			}
		} catch (JDataRuntimeException e) {
			throw new JDataRuntimeException("Failed to insert JDataObject [" + myTable.getTableName() + "] " 
					+ sqlInsert.showParams(), e);
		}

		/*
		 * We now deem it safe to assume that all values stored in the columns 
		 * are persistent
		 */
		isDirty = false;
		// Reached only when no exception was thrown, so a failed insert leaves the row
		// non-persistent.
		isPersistent = true;
	}

        
	/**
	 * Strings are trimmed before comparing, so "abc " and "abc" are the same. An Integer and a
	 * Short compare by shortValue, so Integer 5 and Short 5 are the same. Other mixed types go to
	 * equals, so Integer 5 and Long 5 count as different.
	 */
	public boolean different(Object first, Object second) {
		if (first == second)
			return false;
		if (first == null || second == null)
			return true;

		if (first instanceof String)
			first = ((String) first).trim();
		if (second instanceof String)
			second = ((String) second).trim();

		if( (first instanceof Integer && second instanceof Short) || (first instanceof Short && second instanceof Integer)){
			Number firstNumber = (Number)first;
			Number secondNumber = (Number)second;
			
			if(firstNumber.shortValue() == secondNumber.shortValue()) return false;
		}
		
		return !first.equals(second);
	}

	public void update() {
		checkInvalid();
		checkDeleted();
		if (!isPersistent) {
			throw new JDataRuntimeException("Attempt to update non persistent Row");
		}

		// A clean row issues no SQL and returns before the lock count is read.
		if (!isDirty)
			return;

		int lockcount=0;
		// The lock count is read before the loop so the value incremented after a successful
		// update is the one that was loaded.
		if (myTable.hasLockCount()) {
			lockcount = getInt("lock_count");
		}

		Iterator it = columns.values().iterator();
		// The "<table>.UPDATE_PK" statement receives every column; with rowid in use the primary
		// key columns are skipped.
		MappedStatement sqlUpdate = MappedStatement.getRegisteredMS(getEntityTable().getTableName() + ".UPDATE_PK");

		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();

			// if the current value is null and the column is not nullable
			// throw an error
			if (thisCol.currentValue == null && !thisCol.colInfo.getNullable()) {
				throw new JDataRuntimeException("UPDATE ABORT:Column [" + thisCol.colInfo.getName() + "] in table [" +
								myTable.getTableName() + "] has been set to Null");
			}

			// The original is moved forward before execution, so a later exception still leaves
			// current and original equal for those columns.
			thisCol.originalValue = thisCol.currentValue;
			if(myTable.isRowIDUsed() && thisCol.colInfo.getPk() ) {
				continue;
			}
			
			sqlUpdate.setObject(thisCol.colInfo.getName(), convertedValue(thisCol), thisCol.colInfo.getType());
		}
		
		if(myTable.isRowIDUsed()) {
			logger.info("UPDATING USING ROWID ::" + rowID);
			if(rowID == null) {
				throw new RuntimeException("Cannot perform an update - rowID is null ");
			}
			// Rowid tables identify the row by the rowid captured at load time.
			sqlUpdate.setInt("rowid", rowID);
		}

		int count = Helper.executeUpdate(sqlUpdate);
                
		/*
		 * Move past any further results of the update statement.
		 */
		try {
			// Advances past any further results of the update statement; an SQLException here is
			// ignored.
			sqlUpdate.getPS().getMoreResults();
		} catch (SQLException e) {
		}
		// Anything but exactly one affected row is reported as a missing or concurrently changed
		// record.
		if (count != 1) {
			logger.info(sqlUpdate.toString());
			throw new ApplicationException("Record not found or has been updated!\nPlease close whatever you are doing and try again...");
		}

		if (myTable.hasLockCount()) {
			// Stores old count + 1 (4 becomes 5) only as the current value, through
			// setColumnValue. The original keeps the old count that the loop copied, and isDirty
			// is cleared next.
			setColumnValue("lock_count", new Integer(lockcount+1));
		}

		isDirty = false;
		isPersistent = true;
	}

	public void delete() {
		checkInvalid();
		if (!isPersistent) {
			throw new JDataRuntimeException("Attempt to delete non persistent Row");
		}

		// Uses the statement registered as "<table>.DELETE_PK", keyed either by rowid or by the
		// primary key columns.
		MappedStatement sqlDelete = MappedStatement.getRegisteredMS(getEntityTable().getTableName() + ".DELETE_PK");

		StringBuffer sbKeys = new StringBuffer();
		
		
		if(myTable.isRowIDUsed()) {
			if(rowID == null) {
				throw new RuntimeException("Could not find a rowID on this record");
			}
			sqlDelete.setInt("rowid", rowID);
		} else {
			
			String[] pks = getEntityTable().getPrimaryKeys();
			
			if( pks != null) {
				for (int i = 0; i < pks.length; i++) {
					ColumnData thisCol = (ColumnData) columns.get(pks[i]);
					// Key values are bound raw from currentValue, without convertedValue, and are
					// also collected into sbKeys for the error messages.
					sqlDelete.setObject(thisCol.colInfo.getName(), thisCol.currentValue, thisCol.colInfo.getType());
					sbKeys.append("<" + thisCol.colInfo.getName() + "=" + thisCol.currentValue + ">");
				}
			}
		}

		int count = Helper.executeUpdate(sqlDelete);

		// Exactly one row must go. Zero or several throw before finish() and before the row is
		// invalidated.
		if (count == 0)
			throw new RuntimeException("delete() failed to delete row " + myTable.getTableName() + sbKeys.toString());
		else if (count > 1)
			throw new RuntimeException("delete() deleted " + count + " rows " + myTable.getTableName() + sbKeys.toString());
		sqlDelete.finish();
		/* Tell the Table that this key has been deleted */
		if( myTable.getCacheLevel() == EntityTable.CACHE_ON)
		{
			// With caching on, the row's key is removed from the table cache. This must happen
			// before isInvalid is set, because getPK refuses to run afterwards.
			myTable.removefromCache( this.getPK());
		}
		// mark as invalid so that the object may not be used
		isInvalid = true;
	}

	public final void save() {
		checkInvalid();

		// Persistent and deleted leads to delete. Persistent only leads to update. New and not
		// deleted leads to insert. New and deleted does nothing.
		if (isPersistent) {
			if (isDeleted())
				delete();
			else
				update();
		} else if (!isDeleted()) {
			insert();
		}

		// Reached after any of the paths above, telling the observer the row is no longer dirty.
		notifyObservers(false);
	}

	private final Object convertedValue(ColumnData col) {
		return convertedValue(col, CURRENT_VALUE);
	}
	
	/**
	 * The switch first picks the current or original value, with any other selector falling back
	 * to current; null is returned unconverted.
	 */
	private final Object convertedValue(ColumnData col, int columnValue) {
		Object res = null;
		Object o = col.currentValue;

		switch (columnValue) {
			case CURRENT_VALUE:
				o = col.currentValue;
				break;
			case ORIGINAL_VALUE:
				o = col.originalValue;
				break;
			default:
				o = col.currentValue;
				break;
		}

		if (o == null) {
			return o;
		}

		switch (col.colInfo.getType()) {
			// For TINYINT, INTEGER and SMALLINT columns, a Boolean becomes Integer 1 or 0 and
			// every other value passes through.
			case Types.TINYINT: // Boolean
			case Types.INTEGER:
			case Types.SMALLINT:
				if (o instanceof Boolean) {
					if (((Boolean) o).booleanValue()) {
						return new Integer(1);
					} else {
						return new Integer(0);
					}
				}
				return o;
			case Types.CHAR:
			case Types.VARCHAR:
				String tmp = o.toString();
				// Truncates to the column size; for example, "ABCDE" in a CHAR of size 3 becomes
				// "ABC".
				if (tmp.length() > col.colInfo.getSize()) {
					tmp = tmp.substring(0, col.colInfo.getSize());
				}
				res = tmp;
				break;

			case Types.DATE:
				// Most branches match the exact class, so a subclass of GregorianCalendar reaches
				// the final else and throws. Period is matched with instanceof.
				if (o.getClass() == java.util.Date.class) {
					res = new Date(((java.util.Date) o).getTime());
				} else if (o.getClass() == Date.class) {
					res = o;
				} else if (o.getClass() == Timestamp.class) {
					res = new Date(((Timestamp) o).getTime());
				} else if (o instanceof Period) {
					res = ((Period) o).getSQLDate();
				} else if (o.getClass() == GregorianCalendar.class) {
					res = new Date(((GregorianCalendar) o).getTimeInMillis());
				} else if (o.getClass() == String.class) {
					// A String is parsed with the shared day/month/year format, and a parse
					// failure is wrapped in JDataRuntimeException.
					try {
						java.util.Date dt = datef.parse((String) o);
						res = new Date(dt.getTime());
					} catch (ParseException ex) {
						throw new JDataRuntimeException("Error Parsing String date [" + o + "]", ex);
					}
				} else {
					throw new JDataRuntimeException("Error Handling Date Object [" + o + "]");
				}
				break;
			case Types.TIME:
				if (o instanceof java.util.Date) {
					java.util.Date temp = (java.util.Date) o;
					res = new Time(temp.getTime());
				} else {
					throw new RuntimeException("Cannot convert a " + o.getClass().toString() + " to a TIME");
				}

				break;
			case Types.TIMESTAMP:
				// A TIMESTAMP column whose size is exactly 1024 bypasses all other conversion and
				// goes through convertIntervalY2Y.
				if (col.colInfo.getSize() == 1024) {
					res = convertIntervalY2Y(o);
				} else if (o.getClass() == java.util.Date.class) {
					res = new Timestamp(((java.util.Date) o).getTime());
				} else if (o.getClass() == Timestamp.class) {
					res = o;
				} else if (o.getClass() == Time.class) {
					res = o;
				} else if (o.getClass() == Date.class) {
					res = new Timestamp(((Date) o).getTime());
				} else if (o.getClass() == GregorianCalendar.class) {
					res = new Timestamp(((GregorianCalendar) o).getTimeInMillis());
				} else if (o.getClass() == Period.class) {
					res = ((Period) o).getSQLDate();
				} else if (o.getClass() == String.class) {
					try {
						java.util.Date dt = datef.parse((String) o);
						res = new Timestamp(dt.getTime());
					} catch (ParseException ex) {
						throw new JDataRuntimeException("Error Parsing String date [" + o + "]", ex);
					}
				} else {
					throw new JDataRuntimeException("Error Handling Timestamp Object [" + o + "]" + o.getClass().toString());
				}

				break;
			default:
				res = o;
		}
		return res;
	}

	/**
	 * Used only by insert, always on the current value. Unlike convertedValue, it prints a line
	 * when it truncates and lets a Time pass under DATE.
	 */
	private final Object convertedValueInsert(ColumnData col) {
		Object res = null;
		Object o = col.currentValue;

		if (o == null) return o;

		switch (col.colInfo.getType()) {
			case Types.TINYINT:// Boolean
			case Types.INTEGER:
			case Types.SMALLINT:
				if (o instanceof Boolean) {
					if (((Boolean) o).booleanValue()) {
						return new Integer(1);
					} else {
						return new Integer(0);
					}
				}
				return o;
			case Types.CHAR:
			case Types.VARCHAR:
				String tmp = o.toString();
				if (tmp.length() > col.colInfo.getSize()) {
					System.out.println("Truncating [" + col.colInfo.getName() + "] was ["  + tmp +"]" + col.colInfo.getSize());
					tmp = tmp.substring(0, col.colInfo.getSize());
				}
				res = tmp;
				break;

			case Types.DATE:
				if (o.getClass() == java.util.Date.class) {
					res = new Date(((java.util.Date) o).getTime());
				} else if (o.getClass() == Date.class) {
					res = o;
				} else if (o.getClass() == Timestamp.class) {
					res = new Date(((Timestamp) o).getTime());
				} else if (o instanceof Period) {
					res = ((Period) o).getSQLDate();
				} else if (o.getClass() == GregorianCalendar.class) {
					res = new Date(((GregorianCalendar) o).getTimeInMillis());
				} else if (o.getClass() == Time.class) {
					res = o;
				} else if (o.getClass() == String.class) {
					try {
						java.util.Date dt = datef.parse((String) o);
						res = new Date(dt.getTime());
					} catch (ParseException ex) {
						throw new JDataRuntimeException("Error Parsing String date [" + o + "]", ex);
					}
				} else {
					throw new JDataRuntimeException("Error Handling Date Object [" + o + "] (" + o.getClass().toString() + ")");
				}
				break;
			case Types.TIME:
				if (o instanceof java.util.Date) {
					java.util.Date temp = (java.util.Date) o;
					res = new Time(temp.getTime());
				} else {
					throw new RuntimeException("Cannot convert a " + o.getClass().toString() + " to a TIME");
				}

				break;
			case Types.TIMESTAMP:
				if (o.getClass() == java.util.Date.class) {
					res = new Timestamp(((java.util.Date) o).getTime());
				} else if (o.getClass() == Timestamp.class) {
					res = o;
				} else if (o.getClass() == Time.class) {
					res = o;
				} else if (o.getClass() == Date.class) {
					res = new Timestamp(((Date) o).getTime());
				} else if (o.getClass() == GregorianCalendar.class) {
					res = new Timestamp(((GregorianCalendar) o).getTimeInMillis());
				} else if (o.getClass() == Period.class) {
					res = ((Period) o).getSQLDate();
				} else if (o.getClass() == String.class) {
					try {
						java.util.Date dt = datef.parse((String) o);
						res = new Timestamp(dt.getTime());
					} catch (ParseException ex) {
						throw new JDataRuntimeException("Error Parsing String date [" + o + "]", ex);
					}
				} else {
					throw new JDataRuntimeException("Error Handling Timestamp Object [" + o + "]" + o.getClass().toString());
				}

				break;
			default:
				res = o;
		}
		return res;
	}

	/**
	 * Strings pass unchanged. A java.util.Date becomes its year in the default calendar as a
	 * decimal string, and any other class throws.
	 */
	private Object convertIntervalY2Y(Object value) {
		if (value == null) {
			return null;
		}

		if (value instanceof String) {
			return value;
		}

		if (value instanceof java.util.Date) {
			java.util.Date dt = (java.util.Date) value;
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dt);
			int yr = gc.get(Calendar.YEAR);
			return Integer.toString(yr);
		}
		throw new JDataRuntimeException("Illegal" + value.getClass());
	}

	/**
	 * Will invoke the static method getET() to get the table but will error if
	 * not found. Thus check to make sure you are using it correctly.
	 */
	public DCSComboBoxModel getChildComboModel(Class childclass,
			String strDescCol) {
		// Fetches the child rows through getRelations and passes them to Helper.buildCBM with
		// strDescCol.
		checkInvalid();
		Vector v = getRelations(childclass);
		return Helper.buildCBM(v, strDescCol);
	}

	/**
	 * Will invoke the static method getET() to get the table but will error if
	 * not found. Thus check to make sure you are using it correctly.
	 */
	public final Vector getRelations(Class cls) {
		checkInvalid();

		EntityTable childET;
		try {
			// The method is looked up by reflection and invoked with a null target, so it must be
			// a static getET() declared on the class itself. Any exception is wrapped.
			Method m = cls.getDeclaredMethod("getET");
			if (m == null) {
				throw new JDataRuntimeException("Class :" + cls.toString() + " does not have a static getET() method.");
			} else {
				Object o = m.invoke(null);
				childET = (EntityTable) o;
			}
		} catch (Exception e) {
			throw new JDataRuntimeException("Exception Looking up static method", e);
		}

		// The map runs from parent column name to child column name, as registered on this table
		// for the child class.
		HashMap fkmap = myTable.getRelationshipHashMap(cls);
		if (fkmap == null) {
			throw new JDataRuntimeException("A relationship to [" + cls + "] has not been created");
		} else {
			// A row that has not been saved has no children in the DB,
			// so an empty list is returned.
			if (!isPersistent()) {
				return new Vector();
			}
		}

		// Builds the child's filter by pairing each child column with the matching parent value;
		// for example {parent id -> child parent_id} gives {parent_id: this id}.
		Iterator it = fkmap.entrySet().iterator();
		HashMap key = new HashMap();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry) it.next();

			String parentCol = (String) me.getKey();
			String childCol = (String) me.getValue();

			Object oVal = getColumnValue(parentCol);
			key.put(childCol, oVal);
		}
		// The child table's list query is looked up under "<child>.<parent>.SELECT".
		String name = childET.getTableName() + "." + myTable.getTableName() + ".SELECT";

		return childET.buildList(key, name);
	}

	/**
	 * Values must be of the same class: both null matches, one null does not. Strings are compared
	 * after trimming and Comparables with compareTo, so Integer 5 and Long 5 never match.
	 */
	private boolean compareCol(JDataRow dr, String col) {
		Object o1 = getColumnValue(col);
		Object o2 = dr.getColumnValue(col);
		if (o1 == null && o2 == null)
			return true;
		if (o1 == null || o2 == null)
			return false;

		Class c1 = o1.getClass();
		Class c2 = o2.getClass();

		if (c1.equals(c2)) {
			// Easy String check

			if (o1 instanceof String)
			{
				return ((String) o1).trim().equals( ((String) o2).trim());
			}
			else if (Comparable.class.isAssignableFrom(c1))
			{
				return (((Comparable) o1).compareTo(o2) == 0);
			}
			else if ( Number.class.isAssignableFrom(c1) && Number.class.isAssignableFrom(c2) )
			{
				int intValue1 = ((Number) o1).intValue();
				int intValue2 = ((Number) o2).intValue();
				return (intValue1==intValue2);
			}
			else
			{
				return o1.equals(o2);
			}
		} else {
			return false;
		}
	}

	private boolean isEqual(JDataRow dr) {
		// Rows from different EntityTable instances never match, even with equal values.
		if (dr.getEntityTable() != this.getEntityTable())
			return false;

		// The key columns are checked first so a differing key fails fast. The loop below then
		// compares every column, keys included.
		String[] pks = myTable.getPrimaryKeys();
		for (int i = 0; i < pks.length; i++) {
			if (!compareCol(dr, pks[i]))
				return false;
		}

		Iterator it = columns.keySet().iterator();
		while (it.hasNext()) {
			String col = (String) it.next();
			if (!compareCol(dr, col))
				return false;
		}

		return true;
	}

	/**
	 * Applies only to single-key tables and uses String.equals on the key value, so a numeric key
	 * never matches a String.
	 */
	private boolean isEqual(String strKey) {
		String[] strPKs = myTable.getPrimaryKeys();
		if (strPKs.length != 1)
			return false;
		Object oVal = getColumnValue(strPKs[0]);
		if (strKey == null && oVal == null)
			return true;
		else if (strKey == null || oVal == null)
			return false;
		else
			return strKey.equals(oVal);
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;

		// Dispatches on the argument: another row, a BusinessObject's row or a String key.
		// Anything else is compared with equals against getPK().
		if (o instanceof JDataRow)
			return isEqual((JDataRow) o);
		else if (BusinessObject.class.isAssignableFrom(o.getClass()))
			return isEqual(((BusinessObject) o).getRow());
		else if (o instanceof String)
			return isEqual((String) o);

		// Ahah as a last ditch get the PK to see if it matches
		if (o.equals(this.getPK()))
				return true;
		
		// Give up and declare them different
		return false;
	}

	/**
	 * Derived from getPK, so for a composite key it is the hash of the key HashMap.
	 */
	public int hashCode() {
		Object pk = this.getPK();
		return pk == null ? 0 : pk.hashCode();
	}

	/**
	 * This effectively rolls back the object back to last saved data
	 */
	public void revert() {
		checkInvalid();
		checkDeleted();
		// Copies each original back into the current value but leaves isDirty as it was. The
		// observer is nevertheless told false.
		Iterator it = columns.values().iterator();
		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();
			thisCol.currentValue = thisCol.originalValue;
		}
		notifyObservers(false);
	}

	/**
	 * This will snapshot the current condition of the object think of it a a
	 * step in a multi stage save.
	 */
	public void snapShot() {
		checkInvalid();
		checkDeleted();
		// Makes the current values the new originals without touching the database or the dirty
		// flag.
		Iterator it = columns.values().iterator();
		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();
			thisCol.originalValue = thisCol.currentValue;
		}

	}

	/**
	 * Ensures that all columns that are null and cannot be null are filled
	 * otherise it will throw a runtime exception.
	 */
	public void nullColumnsFilled() {
		// Auto-increment columns are allowed to be null; the first other non-nullable null column
		// throws.
		Iterator it = columns.values().iterator();
		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();
			if (thisCol.currentValue == null && !thisCol.colInfo.getNullable()
					&& !thisCol.colInfo.getAutoInc()) {
				throw new JDataRuntimeException("Column [" + thisCol.colInfo.getName() + "] can not be NULL");
			}
		}
	}

	public void nullColumnsFilled(List/* String */items) throws JDataUserException {

		// Columns named in items are skipped, and lock columns are also allowed null here. The
		// checked exception carries the offending column name.
		Iterator it = columns.values().iterator();
		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();
			// If it is not in list and is null do error checking
			if (!items.contains(thisCol.colInfo.getName()) && thisCol.currentValue == null) {
				// If Colum cannot be null and is not auto then still not Ok
				if (!thisCol.colInfo.getNullable() && !thisCol.colInfo.getAutoInc() && !thisCol.colInfo.isLockCol()) {
					JDataUserException jdue = new JDataUserException("Column [" + thisCol.colInfo.getName() + "] can not be NULL");
					jdue.setColumnName(thisCol.colInfo.getName());
					throw jdue;
				}
			}
		}
	}

	/**
	 * Given a column name increment it by given amount. The column must be an
	 * Integer data type.
	 */
	public int atomicIncrement(String col, int inc) {
		// A maxValue of 0 disables the wrap-around in the three-argument form.
		return atomicIncrement(col, inc, 0);
	}

	/**
	 * Given a column name increment it by given amount. The column must be an
	 * Integer data type.
	 */
	public int atomicIncrement(String col, int inc, int maxValue) {
		checkInvalid();
		checkDeleted();

		// Looks the name up directly in columns, without getOverriddenName.
		ColumnData thisCol = (ColumnData) columns.get(col);
		if (thisCol == null) {
			throw new JDataRuntimeException("Cannot find column [" + col + "]");
		}

		int typ = thisCol.colInfo.getType();
		if (typ != Types.INTEGER && typ != Types.SMALLINT) {
			throw new JDataRuntimeException("Cannot Increment column [" + col + "] unsupported type");
		}

		if (!isPersistent) {
			throw new JDataRuntimeException("Attempt to Atomic Increment Row on non persistant row");
		}

		// Asks the table to build the UP, SEL and FIX statements for this column before they are
		// fetched by name.
		myTable.buildAtomicIncStatements(col);
		String regname_up = myTable.getTableName() + ".ATOMIC_I." + col + ".UP";
		String regname_sel = myTable.getTableName() + ".ATOMIC_I." + col + ".SEL";
		String regname_fix = myTable.getTableName() + ".ATOMIC_I." + col + ".FIX";

		MappedStatement stmtUpdate = MappedStatement.getRegisteredMS(regname_up);
		MappedStatement stmtSelect = MappedStatement.getRegisteredMS(regname_sel);
		MappedStatement stmtFix = MappedStatement.getRegisteredMS(regname_fix);

		stmtUpdate.setObject("increment", new Integer(inc), 0);

		String[] pks = myTable.getPrimaryKeys();
		// Bind the primary key values
		if (pks != null) {
			for (int i = 0; i < pks.length; i++) {
				ColumnData pkCol = (ColumnData) columns.get(pks[i]);
				if (pkCol == null) {
					throw new JDataRuntimeException("Cannot find PK column [" + pks[i] + "]");
				}
				if (!pkCol.colInfo.getPk()) {
					throw new JDataRuntimeException("Internal Error PK is NOT a PK! [" + pkCol + "]");
				}
				// A key edited since it was loaded aborts the increment, because the statements
				// are keyed by the current value.
				if (!pkCol.currentValue.equals(pkCol.originalValue)) {
					throw new JDataRuntimeException("UPDATE ABORT:PK changed from [" + pkCol.originalValue +
									"] to [" + pkCol.currentValue + "]");
				}
				
				stmtUpdate.setObject(pkCol.colInfo.getName(), convertedValue(pkCol), pkCol.colInfo.getType());
				stmtSelect.setObject(pkCol.colInfo.getName(), convertedValue(pkCol), pkCol.colInfo.getType());
				stmtFix.setObject(pkCol.colInfo.getName(), convertedValue(pkCol), pkCol.colInfo.getType());
			}
		}
		

		// Stays -1 only when an exception is thrown, so the caller never sees it.
		int newval = -1;
		ResultSet rs = null;
		/* Build the Transaction Name */
		String transName = "ATOMICINCREMENT_" + myTable.getTableName() + "_" + col;
		try {
			DBConnection.startTransaction(transName);

			// The increment and the read-back of the new value run inside one named transaction.
			Helper.executeUpdate(stmtUpdate);
			stmtUpdate.getPS().getMoreResults();
			rs = Helper.executeQuery(stmtSelect);
			if (rs.next()) {
				newval = rs.getInt(1);
				// Wrap the counter back to 1 once it passes maxValue
				if (maxValue != 0 && newval > maxValue)
				{
					System.out.println("********* IN FIX **********");
					newval = 1;
					stmtFix.setObject("initial", new Integer(newval), 0);
					logger.warn("FIX BEING USED on atomic increment [" + stmtFix.toString() + "]");
					Helper.executeUpdate(stmtFix);
				}
				// Copies the database's value into this row through setInt, which can make the row
				// dirty.
				this.setInt(col, newval);
			} else {
				throw new JDataRuntimeException("No rows returned from select");
			}

		} catch (Throwable e) {
			DBConnection.rollback(transName);
			throw new JDataRuntimeException("Error occured during Atomic Increment [ROLLBACK]", e);
		} finally {
			// The statements and the result set are released on both success and failure paths.
			Helper.killResultSet(rs);
			stmtSelect.finish();
			stmtUpdate.finish();
			stmtFix.finish();
		}

		
		// Reached only when no exception escaped, so commit follows a successful increment.
		DBConnection.commit(transName);

		return newval;
	}

	/**
	 * Prints every column's current and original value to standard output.
	 */
	public final void debug() {
		Iterator it = columns.values().iterator();
		while (it.hasNext()) {
			ColumnData thisCol = (ColumnData) it.next();
			System.out.println(thisCol.colInfo.getName() + "[" + thisCol.currentValue + "] was [" 
					+ thisCol.originalValue + "]");
		}
	}

	/**
	 * Returns true if ANY of the columns passed in have changed
	 */
	public final boolean areColsChanged(String[] cols) {
		// Stops at the first changed column. Unknown names count as unchanged, per isColChanged.
		for (int i = 0; i < cols.length; i++) {
			if (isColChanged(cols[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Note this will handle nulls fine but if the col you pass in does not
	 * exist it will return false. NO ERROR!
	 */
	public final boolean isColChanged(String col) {
		// Direct lookup, without getOverriddenName. The current value is compared with the
		// original by equals, so "A" to null and null to "A" both count as changes.
		ColumnData thisCol = (ColumnData) columns.get(col);
		if (thisCol == null) {
			return false;
		}

		Object now = thisCol.currentValue;
		Object old = thisCol.originalValue;

		if (now == null && old == null) {
			return false;
		}

		if (now == null) {
			return true;
		}

		if (now.equals(old))
			return false;
		else
			return true;
	}

	private final void saveDetails(List details) throws JDataUserException {
		if (details != null) {
			Iterator i = details.iterator();
			while (i.hasNext()) {
				// Each element must be a BusinessObject. An unsaved one that is Parentable gets
				// this row as its parent before its own save.
				BusinessObject dline = (BusinessObject) i.next();
				if (!dline.isPersistent() && Parentable.class.isAssignableFrom(dline.getClass())) {
					((Parentable) dline).setParent(this);
				}
				// A parent marked for deletion marks each child for deletion too, so the child's
				// save deletes it.
				if (this.isDeleted() && !dline.isDeleted()) {
					dline.setDeleted();
				}
				dline.save();
			}
		}
	}

	public final void saveWithDetails(List details) {

		// Both variants use the transaction name "transaction"; success is passed to
		// commitOrRollback in the finally block.
		String trans = "transaction";
		boolean success = false;

		DBConnection.startTransaction(trans);

		try {
			// A kept parent is saved before its children so they can be saved with it in place. A
			// deleted parent is saved after them, so the children are deleted first.
			if (!this.isDeleted())
				this.save();
			saveDetails(details);
			if (this.isDeleted())
				this.save();
			success = true;
		} catch (JDataUserException e) {
			// Only the checked JDataUserException is wrapped here. Runtime exceptions propagate
			// with success still false.
			throw new JDataRuntimeException("Error saveWithDetails " + this.getEntityTable().getTableName() + " [ROLLBACK]", e);
		} finally {
			DBConnection.commitOrRollback(trans, success);
		}
	}

	public final void saveWithDetails(List[] details) {
		String trans = "transaction";
		boolean success = false;

		DBConnection.startTransaction(trans);

		try {
			if (!this.isDeleted())
				this.save();
			for (int i = 0; i < details.length; i++) {
				saveDetails(details[i]);
			}
			if (this.isDeleted())
				this.save();
			success = true;
		} catch (JDataUserException e) {
			// Unlike the single-list form, this wraps in a plain RuntimeException.
			throw new RuntimeException("Error saveWithDetails " + this.getEntityTable().getTableName() + " [ROLLBACK]", e);
		} finally {
			DBConnection.commitOrRollback(trans, success);
		}
	}

	public final boolean isDirty() {
		return isDirty;
	}

	public void addDirtyObserver(DirtyObserver observer) {
		// Replaces any existing observer, because only one is held.
		dirtyobs = observer;
	}

	public void removeDirtyObserver(DirtyObserver observer) {
		// Clears the observer whatever argument is passed.
		dirtyobs = null;
	}

	private void notifyObservers(boolean dirty) {
		if( dirtyobs != null) {
			// True is sent on the first change in setColumnValue, and false after save and revert.
			dirtyobs.nowDirty( this, dirty);
		}
	}

	public final Object getLookupCol(String col) {
		return lookupcols.get(col);
	}

	public final void setLookupCol(String col, Object value) {
		lookupcols.put(col, value);
	}

	public final Map getColumns() {
		// Returns the live map, so changes made through it bypass the dirty tracking and the
		// nullability checks.
		return columns;
	}

	/**
	 * Copies every non-null current value of the given row into the matching
	 * column of this row.
	 */
	public void cloneRowFrom(JDataRow jrow) {
		// Each non-null value goes through setColumnValue, so name override, nullability and dirty
		// tracking apply. A column missing from this table throws.
		Iterator it = jrow.getColumns().values().iterator();
		while (it.hasNext()) {
			ColumnData chdCol = (ColumnData) it.next();
			if (chdCol.currentValue != null) {
				setColumnValue(chdCol.colInfo.getName(), chdCol.currentValue);
			}
		}
	}

	/**
	 * Sets the persistent flag of the object.
	 */
	public void setPersistant(boolean value) {
		// Sets the flag directly with no checks, which changes what save() will do next.
		this.isPersistent = value;
	}
}
