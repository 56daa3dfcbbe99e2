/*
 * Maps one row of a database table onto hash maps keyed by column name, reads it by a key map, and
 * writes it back with insert, update and delete. get_db_metadata fills the type, size,
 * nullability, current-value and original-value maps. load copies the matching row into both
 * columns and original. The typed setters change only columns and isDirty. update writes only the
 * columns whose value now differs from original. SQL text is built from key and columns with "?"
 * placeholders, and values are bound in the same map iteration order; Postgres has its own insert
 * and update paths, chosen by DBConnection.getDBType(). Each constructor calls setTableName before
 * reading metadata, so a subclass override of it names the table.
 */
package ie.galrirel.common;

import com.informix.jdbc.IfmxStatement;

import ie.galrirel.JData.DBConnection;
import ie.galrirel.JData.Helper;
import ie.galrirel.JData.WrappedException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

import org.apache.log4j.Logger;

public class DBTable extends Observable{

	private static final Logger logger = Logger.getLogger(DBTable.class);

	protected String tableName;
	
	/**
	 * Serial column that the Postgres insert leaves out, also used to form the sequence name
	 * "<table>_<autoCol>_seq"; setting it to null disables both the skip and the currval lookup.
	 */
	private String autoCol = "nsuk";
	
	/**
	 * Holds the DCException that load throws on a wrong row count; fillException writes into it,
	 * so it must already have been created.
	 */
	protected DCException dce;
    
	/**
	 * Current values keyed by column label; the setters only replace existing keys, so the key set
	 * comes from get_db_metadata and load.
	 */
	private HashMap columns;
	
	/**
	 * Values as last loaded or read from metadata; buildUpdateString and bindUpdate compare
	 * columns against these to find changed columns.
	 */
	protected HashMap original;
	
	private HashMap nullable;
	
	/**
	 * java.sql.Types code per column, stored as a Number; setParameter, load and the getters cast
	 * it and call intValue, so every column they touch needs an entry here.
	 */
	private HashMap datatype;
	
	/**
	 * Column size per column as an Integer, read only by trimDateTime when the database is not
	 * Postgres.
	 */
	private HashMap datasize;
    
	/**
	 * Maps column name to value; a value that is null, or the same instance as the "null" literal,
	 * becomes "is null" and binds no parameter.
	 */
	private HashMap key;						// Key to the database fields
	
	/**
	 * Set by insert, from the Informix statement's getSerial or, on Postgres, from currval; it
	 * stays 0 on Postgres when autoCol is null.
	 */
	private int serial;							// Serial value from insert
	
	private Boolean isValid;

	/**
	 * Set TRUE by each setter that finds its column.
	 */
	private Boolean isDirty;						
	
	/**
	 * True only for objects built from a key map; reLoad and the private loaders leave it as it
	 * is.
	 */
	private boolean isLoaded = false;
	
    /**
     * Used for select, delete and the non-Postgres insert; update and the Postgres insert prepare
     * on DBConnection.getConnection() instead.
     */
    protected Connection myConnection;

	/**
	 * Builds a row with no key, so setKey must be called before delete or update, because
	 * whereString reads key.
	 */
	public DBTable(){
		myConnection = ConnectDB.getConnection();
	    setTableName();
		get_db_metadata();
		isValid = Boolean.FALSE;
	}

	/**
	 * Loads the one row matching map; load throws DCException when no row or more than one row
	 * matches.
	 */
	public DBTable(HashMap map)throws DCException{
		myConnection = ConnectDB.getConnection();
		setTableName();
		// Stores the caller's map itself, so later changes to that map change the where clause of
		// later statements.
		key =map;
		get_db_metadata();
		isLoaded = true;
		String selString = generateSelect();
		try{
			load(selString);
		}catch(DCException d){
			throw d;
		}
	}

	/**
	 * With acceptfirst true, the first of several matching rows is kept; the select has no ORDER
	 * BY, so which row comes first is up to the database.
	 */
	public DBTable(HashMap map, boolean acceptfirst)throws DCException{
		myConnection = ConnectDB.getConnection();
		setTableName();
		key =map;
		get_db_metadata();
		isLoaded = true;
		String selString = generateSelect();
		try{
			load(selString, acceptfirst);
		}catch(DCException d){
			throw d;
		}		
	}
	
	/**
	 * Copies the driver's message, error code and exception into dce, which must be non-null at
	 * this point.
	 */
	protected void fillException(SQLException sqlex){	
        dce.setOriginalDescription(sqlex.getMessage());
        dce.setOriginalErrorNumber(sqlex.getErrorCode());
		dce.setOriginalException(sqlex);
	}
	
	/**
	 * Unlike the constructors, this keeps the existing metadata; load replaces each returned
	 * column in both columns and original, so unsaved setter changes are lost.
	 */
	public void reLoad(HashMap map)throws DCException{
		key =map;
		String selString = generateSelect();
		try{
			load(selString);
		}catch(DCException d){
			throw d;
		}
	}

	
	private String getTableName() {
		return tableName;
	}
	
	/**
	 * set this.tableName
	 *
	 */
	protected void setTableName(){
		// Default name used when no override supplies one; every constructor calls this before
		// get_db_metadata.
		tableName = "NotDefinedYet"; 
	}

	public void setKey(HashMap k){
		key = k;
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}

	public HashMap getKey(){
		return key;
	}
	
	/**
	 * Replaces key with a single column, then re-reads metadata, discarding current values before
	 * loading.
	 */
	private void loadByStringKey(String colname, String colval) throws DCException{
		key = new HashMap();
		key.put(colname, colval);
		get_db_metadata();
		String selString = generateSelect();
		try{
			load(selString);
		}catch(DCException d){
			throw d;
		}
	}
	/**
	 * Same as loadByStringKey, but the key value is an Integer, which setParameter binds according
	 * to the column's type.
	 */
	private void loadByIntKey(String colname, Integer colval)throws DCException{
		key = new HashMap();
		key.put(colname, colval);
		get_db_metadata();
		String selString = generateSelect();
		try{
			load(selString);
		}catch(DCException d){
			throw d;
		}
	}

	/**
	 * Binds key values in the order whereString emitted them and returns the number of rows
	 * deleted. An empty key gives no where clause, so every row of the table is deleted; an
	 * SQLException is rethrown as a RuntimeException.
	 */
	public int delete() {
		StringBuffer ds = new StringBuffer("delete from ");
		int deleted =0;
		ds.append(getTableName());
		ds.append(" ");
		ds.append(whereString());
		PreparedStatement stat = null;
		try{
			stat = myConnection.prepareStatement(ds.toString());
			bindWhere(stat, 1);
			deleted = stat.executeUpdate();
		}catch (SQLException e) {
            throw new RuntimeException("DBTable - SQL Exception deleting from " + tableName, e);
		}finally	{	
			Helper.close(stat);
		}
		return deleted;
	}



	/**
	 * Example: key {id=5} gives "select * from t where id = ?"; whereString supplies the leading
	 * space.
	 */
	private String generateSelect() {
		StringBuffer ss = new StringBuffer();
		ss.append("select * from ");
		ss.append(getTableName());
		ss.append(whereString());
		logger.info(ss.toString());
		return ss.toString();
	}
	
	/**
	 * Builds the where clause from this.key
	 * @return String representation of this.key, with a placeholder for each non-null key value
	 */
	private String whereString() {
		// Returns an empty string for an empty key. A null key makes isEmpty throw
		// NullPointerException.
		StringBuffer ws = new StringBuffer();
		if (!key.isEmpty()){
			// start the buffer
			ws.append(" where ");
			Set entries = key.entrySet();
			Iterator keyCursor = entries.iterator();
			while(keyCursor.hasNext()){
				Map.Entry entry = (Map.Entry)keyCursor.next();
				// Example: key {a=1, b=null} gives " where a = ? and b is null", with the pair
				// order set by HashMap iteration.
				if (((entry.getValue() != "null") && (entry.getValue() != null))) {
					ws.append(entry.getKey());
					ws.append(" = ?");
				}else{
					ws.append(entry.getKey());
					ws.append(" is null");
				}
				if(keyCursor.hasNext()){
					ws.append(" and ");
				}
			}
		}
		return ws.toString();
	}

	/**
	 * Must iterate key with the same null test as whereString, so the parameter positions match
	 * the "?" marks. Returns the next free index; starting at 3 with two non-null values returns
	 * 5.
	 */
	private int bindWhere(PreparedStatement stat, int index) throws SQLException{
		Iterator keyCursor = key.entrySet().iterator();
		while(keyCursor.hasNext()){
			Map.Entry entry = (Map.Entry)keyCursor.next();
			if (((entry.getValue() != "null") && (entry.getValue() != null))) {
				setParameter(stat, index++, entry.getKey(), entry.getValue());
			}
		}
		return index;
	}

	/**
	 * Binds each changed non-null value, walking columns in the same iteration order
	 * buildUpdateString used. Example: a changed to 7 and b changed to null gives "set a = ?, b =
	 * null"; a is bound at 1 and 2 is returned for bindWhere.
	 */
	private int bindUpdate(PreparedStatement stat) throws SQLException{
		int index = 1;
		Iterator columnCursor = columns.entrySet().iterator();
		while(columnCursor.hasNext()){
			Map.Entry entry = (Map.Entry)columnCursor.next();
			Object isValue = entry.getValue();
			Object wasValue = original.get(entry.getKey());
			// Null new values are skipped because buildUpdateString writes them as a literal null,
			// not a placeholder.
			if (isValue != null && !isValue.equals(wasValue)){
				setParameter(stat, index++, entry.getKey(), isValue);
			}
		}
		return index;
	}

	/**
	 * Chooses how to bind by the column's type code. A column with no datatype entry throws
	 * NullPointerException.
	 */
	private void setParameter(PreparedStatement stat, int index, Object colname, Object colvalue) throws SQLException{
		Number typ = (Number)datatype.get(colname);
		int inttype = typ.intValue();
		switch(inttype){
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:
				// The value is cast to String, so a non-String value in a CHAR or VARCHAR column
				// throws ClassCastException; it is trimmed before fixReturnCarraigeForDB.
				stat.setString(index, DCSUtils.fixReturnCarraigeForDB(((String)colvalue).trim()));
				break;
			// A java.sql.Date is sent as dd/MM/yyyy text; any other value is sent as its toString.
			case java.sql.Types.DATE:
				if (colvalue instanceof java.sql.Date) {
					stat.setString(index, formatDate((java.sql.Date)colvalue));
				}else{
					stat.setString(index, colvalue.toString());
				}
				break;
			// Sent as the prefix that trimDateTime keeps, or on Postgres as yyyy-MM-dd.
			case java.sql.Types.TIMESTAMP:
				stat.setString(index, trimDateTime(colname, colvalue));
				break;
			// Any other type is passed to the driver with its Types code for conversion.
			default:
				stat.setObject(index, colvalue, inttype);
				break;
		}
	}

	/**
	 * @param selString
	 */
	private void load(String selString)throws DCException{
		// Rejects more than one row, as the acceptfirst flag is false.
		load(selString, false);
	}
	
	/**
	 * Populates the fields from the first row of the query.
	 * @param selString
	 * @param acceptfirst If true, use the first row when several are returned
	 * @throws DCException
	 */
	private void load(String selString, boolean acceptfirst)throws DCException{
		// selString must come from the current key, since bindWhere fills its placeholders from
		// key.
		int rowcount = 0;
		boolean hasARow = false;
		PreparedStatement stat = null;
		ResultSet res = null;
		try{
			stat = myConnection.prepareStatement(selString);
			bindWhere(stat, 1);
			res = stat.executeQuery();
			ResultSetMetaData rmeta = res.getMetaData();
			int numcols = rmeta.getColumnCount();
			hasARow = res.next();
			// With no row, columns and original keep their previous values, and the exception is
			// also stored in dce.
			if (!hasARow){
				dce = new DCException(DCSError.NO_ROWS_RETURNED_ERROR.errorNumber(),DCSError.NO_ROWS_RETURNED_ERROR.errorText() );
				dce.setMethodName("load");
				dce.setClassName(this.getClass().getName());
				throw dce;
			}

			for(int i = 0;i<numcols;i++){
				// Looked up by column label, so each label returned must match a metadata key
				// exactly, or intValue throws NullPointerException.
				Number typ = (Number)datatype.get(rmeta.getColumnLabel(i+1));
				int inttype = typ.intValue();
				// Old entries are removed and replaced, so columns not in the result set keep
				// their earlier values.
				columns.remove(rmeta.getColumnLabel(i+1));
				original.remove(rmeta.getColumnLabel(i+1));
				switch(inttype){
					case java.sql.Types.CHAR:
					case java.sql.Types.VARCHAR:{
						// Null CHAR or VARCHAR values are stored as null without cleaning; only
						// non-null text goes through fixReturnCarraigeFromDB.
						if(res.getObject(i+1) != null){
							String cleanedStr = DCSUtils.fixReturnCarraigeFromDB((String)res.getObject(i+1));
							columns.put(rmeta.getColumnLabel(i+1),cleanedStr);
							original.put(rmeta.getColumnLabel(i+1),cleanedStr);
						}else{
							columns.put(rmeta.getColumnLabel(i+1),res.getObject(i+1));
							original.put(rmeta.getColumnLabel(i+1),res.getObject(i+1));
						}
						break;
					}
					default:{
						columns.put(rmeta.getColumnLabel(i+1),res.getObject(i+1));
						original.put(rmeta.getColumnLabel(i+1),res.getObject(i+1));
						break;
					}
				}
			}
			//check for a second row
			hasARow = res.next();
			// The check runs after the first row has been copied, so on MORE_THAN_ONE_RETURNED the
			// maps already hold that row.
			if (hasARow && !acceptfirst){
				dce = new DCException(DCSError.MORE_THAN_ONE_RETURNED.errorNumber(),DCSError.MORE_THAN_ONE_RETURNED.errorText() );
				dce.setMethodName("load");
				dce.setClassName(this.getClass().getName());
				throw dce;		
			}
		}catch (SQLException e) {
			// WrappedException is unchecked: insertPostgres throws it without a throws clause.
			throw new WrappedException(e);
		}finally	{	
			Helper.close(res);
			Helper.close(stat);
		}					
	}

	/**
	 * Returns a trimmed String for TIMESTAMP columns and a dd/MM/yyyy String for DATE values held
	 * as java.sql.Date; any other value is returned as stored. A missing column and a stored null
	 * both give null.
	 */
	public Object getColumn(String colname){
		if (columns.containsKey(colname)) {
			Number cval = (Number)datatype.get(colname);   
			if(cval.intValue()== java.sql.Types.TIMESTAMP){
				return trimDateTime(colname, columns.get(colname));
			}else if(cval.intValue()== java.sql.Types.DATE){
				Object val = columns.get(colname);
				if (val instanceof java.sql.Date) {
					return formatDate((java.sql.Date)val);
				}else{
					return val;
				}
			}else{
				return columns.get(colname);
			}
		}else{
			return null;
		}
	}

	/**
	 * Method to format a date into String format (dd/MM/yyyy)
	 * @param date
	 * @return String
	 */
	private String formatDate(java.sql.Date date){
		// A new formatter per call; the pattern gives two-digit day and month and a four-digit
		// year.
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
		return fmt.format(date);
	}

	/**
	 * Stores the value with no type conversion; setParameter converts it later by column type, and
	 * the call returns false for a column that is not in the map.
	 */
	public boolean setColumn(String colname, Object colvalue) {
		if(columns.containsKey(colname)){
			columns.remove(colname);
			columns.put(colname, colvalue);
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Casts the stored value, so a column holding a non-BigDecimal value throws
	 * ClassCastException.
	 */
	public BigDecimal getBigDecimal(String colname){
		if(columns.containsKey(colname)){
			return (BigDecimal) columns.get(colname);
		}else{
			return null;
		}

	}

	public boolean setBigDecimal(String colname, BigDecimal colvalue) {
		if(columns.containsKey(colname)){
			columns.remove(colname);
			// Rounds to 2 decimals half up: 2.345 becomes 2.35 and 2.344 becomes 2.34. A null
			// colvalue throws NullPointerException.
			columns.put(colname, colvalue.setScale(2, BigDecimal.ROUND_HALF_UP));
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}

	}
	
	public boolean setBigDecimal(String colname, BigDecimal colvalue, int colprecision) {
		if(columns.containsKey(colname)){
			columns.remove(colname);
			// colprecision is the scale: 1.2345 with colprecision 3 becomes 1.235.
			columns.put(colname, colvalue.setScale(colprecision, BigDecimal.ROUND_HALF_UP));
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
		
	}

	public double getDouble(String colname){		
		if(columns.containsKey(colname)){
			// A null value gives 0.00 and a BigDecimal is converted through its text; any other
			// type, Integer included, gives NaN, as does a missing column.
			Object oval = columns.get(colname);
			if (oval == null){
				return 0.00;
			}else if (oval instanceof BigDecimal){
				return new java.lang.Double(columns.get(colname).toString()).doubleValue(); 
			}else{
				return Double.NaN;
			}
		}else{
			return Double.NaN;
		}
	}
	
	public boolean setDouble(String colname, double colvalue) {
		if(columns.containsKey(colname)){
			columns.remove(colname);
			// valueOf goes through Double.toString, so 1.005 stays 1.005 and rounds half up to
			// 1.01.
			BigDecimal dbl = BigDecimal.valueOf(colvalue).setScale(2, BigDecimal.ROUND_HALF_UP);
			columns.put(colname, dbl);
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
	}
	
	public short getShort(String colname){
		// A null value gives 0 and a missing column gives -1, so -1 can't tell a missing column
		// from a stored -1. Text such as "12.00" from a BigDecimal throws NumberFormatException.
		if (columns.containsKey(colname)) {
			if (columns.get(colname) == null){
				return 0;
			}
			Short x = new Short(columns.get(colname).toString());
			return x.shortValue(); 
		}else{
			return -1;
		}
	}
	
	public int getInt(String colname){
		// Same rules as getShort: 0 for null, -1 for a missing column, and NumberFormatException
		// for text with a decimal point.
		if (columns.containsKey(colname)) {
			if (columns.get(colname) == null){
				return 0;
			}
			return new Integer(columns.get(colname).toString()).intValue(); 
		}else{
			return -1;
		}
	}

	public boolean setInteger(String colname, int colvalue) {
		if(columns.containsKey(colname)){
			columns.remove(colname);
			Integer i = new Integer(colvalue);
			columns.put(colname, i);
			i = null;
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
	}

	public boolean setShort(String colname, short colvalue) {
		if(columns.containsKey(colname)){
			columns.remove(colname);
			Short s = new Short(colvalue);
			columns.put(colname, s);
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
	}
	
	public String getString(String colname){
		// A missing column gives the text "null" and a null value gives ""; DATE values are
		// formatted as dd/MM/yyyy.
		if (columns.containsKey(colname)) {
			if(columns.get(colname) == null){
				return "";
			}else{
				Number cval = (Number)datatype.get(colname);
				if(cval.intValue()== java.sql.Types.DATE){
					Object val = columns.get(colname);
					if (val instanceof java.sql.Date) {
						return formatDate((java.sql.Date)val);
					}else{
						return val.toString();
					}
				}else{
					return columns.get(colname).toString();
				}
			} 
		}else{
			return "null";
		}
	}
	
	protected String getStringNoNull(String strCol){
		// Returns getString's result trimmed, so a missing column yields "null".
		if (getString(strCol) == null){
			return "";
		}else{
			return getString(strCol).trim();
		}
	}
	
	public boolean setString(String colname, String colvalue) {
		// No trimming happens here; setParameter trims CHAR and VARCHAR values when they are
		// bound.
		if(columns.containsKey(colname)){
			columns.remove(colname);
			columns.put(colname, colvalue);
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
	}

	public java.sql.Date getDate(String colname){
		// A Timestamp is turned into a Date with the same milliseconds, and a String is parsed as
		// dd/MM/yyyy. Any other stored type throws ClassCastException. The parser is lenient by
		// default, so an out-of-range day rolls into the next month rather than failing.
		if (columns.containsKey(colname)) {
			Object colvalue = columns.get(colname);
			if(colvalue instanceof java.sql.Timestamp){
				return new java.sql.Date(((java.util.Date)colvalue).getTime());
			}else if(colvalue instanceof java.sql.Date){
				return (java.sql.Date)colvalue;
			}else{
				java.util.Date date = null;
				if(colvalue != null){
					SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
					try{
						date = fmt.parse((String)colvalue);
					}
					catch(ParseException pex){
						// A parse failure is printed to standard output and gives null, the same
						// result as a null value.
						System.out.println("Date format error: " + colvalue);
						return null;
					}
					return new java.sql.Date(date.getTime());
				}else{
					return null;
				}
			}
		}else{
			return null;
		}
	}

	/**
	 * Parses dd/MM/yyyy. On a parse failure it returns false and leaves the stored value as it
	 * was; a null inDate throws NullPointerException from parse.
	 */
	public boolean setDate(String colname, String inDate) {
		if(columns.containsKey(colname)){
			SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
			java.util.Date d = null;
			try{
				d = fmt.parse(inDate);
			}
			catch(ParseException p){
				return false;
			}
			columns.remove(colname);
			columns.put(colname, new java.sql.Date(d.getTime()));
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Stores the Date as given, with no time-of-day removal.
	 */
	public boolean setDate(String colname, java.sql.Date colvalue) {
		if(columns.containsKey(colname)){
			columns.remove(colname);
			columns.put(colname, colvalue);
			isDirty = Boolean.TRUE;
			return true;
		}else{
			return false;
		}
	}


	/**
	 * A column counts as changed when equals fails or when exactly one side is null; BigDecimal
	 * equals is scale-sensitive, so 2.0 against 2.00 counts as changed. Returns "" when nothing
	 * changed, which update uses to skip the write.
	 */
	private String buildUpdateString(){
		logger.info("Building sql string for update");
		String sqlString = new String();
		Object wasValue = new Object();
		Object isValue = new Object();
		sqlString = "";
		Set entries = columns.entrySet();
		Iterator columnCursor = entries.iterator();
		while(columnCursor.hasNext()){
			Map.Entry entry = (Map.Entry)columnCursor.next();
			isValue = entry.getValue();
			wasValue = original.get(entry.getKey());
			boolean diff=false;
			if ((isValue != null) && (wasValue != null)){
				if(!(isValue.equals(wasValue))){
					diff = true;
				}
			}else{
				if((isValue != null) && (wasValue == null) ){
					diff = true;
				}
				if((wasValue != null) && (isValue == null) ){
					diff = true;
				}
			}
		
			if (diff){
				// Null new values are written inline so that bindUpdate, which skips nulls, stays
				// aligned with the placeholders.
				String value = (entry.getValue() == null) ? "null" : "?";
				// sqlString holds the "" literal from the assignment above until its first
				// concatenation, so this reference test marks the first changed column.
				if (sqlString == ""){
					sqlString = "update " + getTableName() + " set ";
					sqlString = sqlString + entry.getKey() + " = " + value;
				} else {		
					sqlString = sqlString + ", " + entry.getKey() + " = " + value;
				}
			}
		}
		if (sqlString != ""){
			sqlString = sqlString + " " + whereString();
		}
		logger.info(sqlString);
		return sqlString;
		
	}

	
	/**
	 * Builds the same SQL as buildUpdateString, then binds with setObject and the column's type
	 * code, with no trimming or date formatting. The statement is returned open; update closes it.
	 */
	private PreparedStatement buildUpdateStatementPostgres(){

		 
		logger.info("Building sql statement for update");
		String sqlString = new String();
		Object wasValue = new Object();
		Object isValue = new Object();
		sqlString = "";
		Set entries = columns.entrySet();
		Iterator columnCursor = entries.iterator();
		while(columnCursor.hasNext()){
			Map.Entry entry = (Map.Entry)columnCursor.next();
			isValue = entry.getValue();
			wasValue = original.get(entry.getKey());
			boolean diff=false;
			if ((isValue != null) && (wasValue != null)){
				if(!(isValue.equals(wasValue))){
					diff = true;
				}
			}else{
				if((isValue != null) && (wasValue == null) ){
					diff = true;
				}
				if((wasValue != null) && (isValue == null) ){
					diff = true;
				}
			}
		
			if (diff){
				if (sqlString == ""){
					sqlString = "update " + getTableName() + " set ";
					if (entry.getValue() != null){
						sqlString = sqlString + entry.getKey() + " = ? ";
					}else{
						sqlString = sqlString + entry.getKey() + " = null ";
					}
				} else {		
					if (entry.getValue() != null){
						sqlString = sqlString + ", " + entry.getKey() + " = ? ";
					}else{
						sqlString = sqlString + ", " + entry.getKey() + " = null ";
					}
				}
			}
		}
		if (sqlString != ""){
			sqlString = sqlString + " " + whereString();
		}
		logger.info(sqlString);
		PreparedStatement stat = null;
		try{
			stat = DBConnection.getConnection().prepareStatement(sqlString);
			
			// The second pass repeats the same change test over the same map, so the parameter
			// numbers match the "?" marks from the first pass.
			columnCursor = entries.iterator();
			
			int parameter = 1;
			while(columnCursor.hasNext()){
				Map.Entry entry = (Map.Entry)columnCursor.next();
				isValue = entry.getValue();
				wasValue = original.get(entry.getKey());
				boolean diff=false;
				if ((isValue != null) && (wasValue != null)){
					if(!(isValue.equals(wasValue))){
						diff = true;
					}
				}else{
					if((isValue != null) && (wasValue == null) ){
						diff = true;
					}
					if((wasValue != null) && (isValue == null) ){
						diff = true;
					}
				}
			
				if (diff){
					if (entry.getValue() != null){
	                    Number typ = (Number)datatype.get(entry.getKey());
	                	int inttype = typ.intValue();
	                	stat.setObject(parameter++, entry.getValue(), inttype);
					}
				}
			}
			// Key parameters follow the set-clause parameters.
			bindWhere(stat, parameter);

		}catch(SQLException ex){
			throw new RuntimeException("Error building postgres update statment" + ex);
		}		
		return stat;		
	}
	
	
	public void update()throws DCException {
		PreparedStatement stat = null;
		try{
			// On Postgres too, the string is built first, only to find whether any column changed;
			// an empty string means no statement is run.
			String sql = buildUpdateString();
			if (sql != "" && DBConnection.getDBType() == DBConnection.DB_POSTGRES){
				stat = buildUpdateStatementPostgres();
				stat.executeUpdate();
			}else if (sql != ""){
				stat = DBConnection.getConnection().prepareStatement(sql.replaceAll("\n", " "));
				int parameter = bindUpdate(stat);
				bindWhere(stat, parameter);
				stat.executeUpdate();
			}
		}catch (SQLException e) {
			throw new WrappedException(e);
		}finally	{	
			Helper.close(stat);
		}
	}

	/**
	 * insert for Postgres.
	 * The serial value is read back with currval(TABLE_NAME_autoCol_seq).
	 * autoCol is the name of the column that serial auto increments;
	 * it defaults to nsuk.
	 */
	public void insertPostgres(){
		// Prepares the insert and the currval query on DBConnection.getConnection(); currval
		// returns the value most recently produced for that sequence in the current session.
		PreparedStatement  stat = null;
		PreparedStatement  serialStat = null; 
		try{
			stat = buildInsertStatementPostgres();
			Helper.executeUpdate(stat);
			// Reset first, so serial stays 0 when autoCol is null.
			serial=0;
			// get the serial key back
			if (getAutoCol() != null){
				logger.info("Getting auto col result");
		        // Example: table orders with autoCol nsuk queries currval('orders_nsuk_seq').
		        serialStat = DBConnection.getConnection().prepareStatement("select currval('" + this.tableName +"_"+getAutoCol()+ "_seq') ");
			    ResultSet r = serialStat.executeQuery();
			    r.next();
			    serial = r.getInt(1);
			}
		}catch(SQLException ex) { 
			throw new WrappedException(ex);
		}finally{
			Helper.killStatement(stat);
			Helper.killStatement(serialStat);
		}
	}
	
	/**
	 * @throws DCException
	 */
	public void insert()throws DCException{
		
		// Postgres inserts are delegated and return here; the path below sends every column, the
		// serial column included.
		if(DBConnection.getDBType() == DBConnection.DB_POSTGRES){
			this.insertPostgres();
			return;
		}


		
		PreparedStatement stat = null;
		try{
			stat = myConnection.prepareStatement(buildInsertString());
			int parameter = 1;
			Iterator columnCursor = columns.entrySet().iterator();
			while(columnCursor.hasNext()){
				Map.Entry entry = (Map.Entry)columnCursor.next();
				if (entry.getValue() != null){
					// Binds non-null values in the same iteration order buildInsertString used;
					// nulls are written as literal NULL there.
					setParameter(stat, parameter++, entry.getKey(), entry.getValue());
				}
			}
			stat.executeUpdate();
			// The cast requires the Informix driver's statement class.
			serial = ((IfmxStatement)stat).getSerial();
		}catch (SQLException e) {
			throw new WrappedException(e);
		}finally	{	
			Helper.close(stat);
		}
	}
	
	public int getSerial(){
		return serial;
	}

	
	private String buildInsertString(){
		// Example: columns {id=null, name="x"} gives "insert into t (id, name) values (NULL, ?)",
		// with the order set by HashMap iteration.
		StringBuffer colString = new StringBuffer();
		StringBuffer valString = new StringBuffer();
		String sqlString = new String();
		Set entries = columns.entrySet();
		Iterator columnCursor = entries.iterator();
		while(columnCursor.hasNext()){
			Map.Entry entry = (Map.Entry)columnCursor.next();
			colString.append((entry.getKey()));
			if (entry.getValue() == null){
				valString.append("NULL");
			}else{
				valString.append("?");
			}
			if (columnCursor.hasNext()){
				colString.append(", ");
				valString.append(", ");
			}
		}
		sqlString = "insert into " + getTableName() + " (" + colString + ") values (" + valString + ")";
		logger.info(sqlString);
		return sqlString;
	}
	

	
	private String buildInsertStringPostgres(){
		// Writes values inline through wrapData rather than as placeholders, and leaves out the
		// autoCol column.
		StringBuffer colString = new StringBuffer();
		StringBuffer valString = new StringBuffer();
		String sqlString = new String();
		Set entries = columns.entrySet();
		Iterator columnCursor = entries.iterator();
		while(columnCursor.hasNext()){
			Map.Entry entry = (Map.Entry)columnCursor.next();
			String col = entry.getKey().toString();
			if ((this.getAutoCol() != null) && (col.trim().equals(this.getAutoCol().trim()))){
				continue;
			}
			
			colString.append((col));
			if (entry.getValue() == null){
				valString.append("NULL");
			}else{
				valString.append(wrapData(entry.getKey(), entry.getValue()));
			}
			if (columnCursor.hasNext()){
				colString.append(", ");
				valString.append(", ");
			}
		}
		sqlString = "insert into " + getTableName() + " (" + colString + ") values (" + valString + ")";
		logger.info(sqlString);
		return sqlString;
	}
	

	
	
	private PreparedStatement buildInsertStatementPostgres(){
		// Leaves out autoCol and writes NULL for nulls. A separator is added before every column
		// after the first, so skipping autoCol leaves no stray comma.
		StringBuffer colString = new StringBuffer();
		StringBuffer valString = new StringBuffer();
		Set entries = columns.entrySet();
		Iterator columnCursor = entries.iterator();
		while(columnCursor.hasNext()){
			Map.Entry entry = (Map.Entry)columnCursor.next();
			String col = entry.getKey().toString();
			if ((this.getAutoCol() != null) && (col.trim().equals(this.getAutoCol().trim()))){
				continue;
			}
			
			if (colString.length() > 0){
				colString.append(", ");
				valString.append(", ");
			}
			colString.append((col));
			if (entry.getValue() == null){
				valString.append("NULL");
			}else{
				valString.append(" ? ");
			}
		}
		String sql = "insert into " + getTableName() + " (" + colString + " ) values (" + valString + ")";
		// prepare the statement
		PreparedStatement stat = null;
		try{
			stat = DBConnection.getConnection().prepareStatement(sql);
			
			entries = columns.entrySet();
			columnCursor = entries.iterator();
			
			// set the parameters
			int parameter = 1;
			while(columnCursor.hasNext()){
				
				Map.Entry entry = (Map.Entry)columnCursor.next();
				String col = entry.getKey().toString();
				// Repeats the autoCol skip and the null test, so each bound value lands on the
				// matching "?".
				if ((this.getAutoCol() != null) && (col.trim().equals(this.getAutoCol().trim()))){
					continue;
				}
				
				if (entry.getValue() == null){

				}else{
                    Number typ = (Number)datatype.get(entry.getKey());
                	int inttype = typ.intValue();
                	System.out.println("inttype = " + inttype);

                	// parse dates with the locale's short format, falling back to yyyy-MM-dd
                	if (inttype==java.sql.Types.DATE){
                	// DATE values are parsed from their text, first with the default locale's
                	// short format. A java.sql.Date prints as yyyy-MM-dd, which the fallback below
                	// parses when the short format rejects it. Text neither format accepts throws
                	// WrappedException.
                	DateFormat shortFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                	shortFormat .setLenient(true);
                	Date date = null;
                	try{
                		date = new Date(shortFormat.parse(entry.getValue().toString()).getTime());
                	}catch (ParseException ex){
                		
                		SimpleDateFormat fallback = new SimpleDateFormat("yyyy-MM-dd");
                		fallback.setLenient(true);
                		try{
                		date = new Date(fallback.parse(entry.getValue().toString()).getTime());
                		}catch(ParseException e){
                			throw new WrappedException(e);
                		}
                		
                		
                	}
                	stat.setObject(parameter++, date, inttype);
                	}else{
                	  stat.setObject(parameter++, entry.getValue(), inttype);
                	}
				}
			}

		}catch(SQLException ex){
			throw new RuntimeException("Error building postgres insert statment" + ex);
		}
		
		
		
		return stat;
	}
	

	/**
	 * @param colname
	 * @param colvalue
	 * @return the value formatted for use in SQL
	 */
	private String wrapData(Object colname, Object colvalue){
		// Returns SQL literal text. CHAR and VARCHAR values get apostrophe handling, trimming and
		// single quotes; DATE values are formatted as dd/MM/yyyy and quoted; TIMESTAMP values are
		// trimmed and quoted. Any other type is its toString unquoted; for example, BigDecimal
		// 12.50 becomes 12.50. A null value gives "null".
		StringBuffer strbuff = null;
		Number typ = (Number)datatype.get(colname);
		int inttype = typ.intValue();
		switch(inttype){
			case java.sql.Types.CHAR:
			case java.sql.Types.VARCHAR:{
				if(colvalue != null ){
					String tmp = (String)colvalue;
					strbuff = DCSUtils.fixSingleApostropheForDB(new StringBuffer(tmp));
					return "'" + DCSUtils.fixReturnCarraigeForDB(strbuff.toString().trim()) + "'"; 
				}else{
					return "null";
				}
			}
			case java.sql.Types.DATE:{
				if (colvalue instanceof java.sql.Date) {
					String tempDate = formatDate((java.sql.Date)colvalue);
					colvalue = tempDate; 
				}
				if(colvalue != null ){
					return "'" + colvalue + "'"; 
				}else{
					return "null";
				}
			}	
			case java.sql.Types.TIMESTAMP:{
				if(colvalue != null){
					return "'" + trimDateTime(colname, colvalue) + "'";
				}else{
					return "null";
				}
			}
			default:{
				if(colvalue != null){
					return colvalue.toString();
				}else{
					return "null";
				}
			}
		}
	}
	
	/**
	 * One formatter per object, used only by trimDateTime on Postgres.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");   
	
	private String trimDateTime(Object colname, Object colvalue ){
		// On Postgres the value is parsed as yyyy-MM-dd and printed again in that pattern, so any
		// time of day is dropped; text that doesn't start with that pattern throws
		// WrappedException.
		if (colvalue == null) return null;
		
		if(DBConnection.getDBType() == DBConnection.DB_POSTGRES){
		
		java.util.Date date = null;
		try{
		date = formatter.parse(colvalue.toString());
		}catch(ParseException ex){
			throw new WrappedException(ex);
		}		
		    return formatter.format(date);
		}
		
		// Otherwise the value's text is cut to a prefix whose length is picked by the column size:
		// 3594 keeps 19 characters, 3080 keeps 16, 1538 keeps 7, 1128 keeps 5 and any other size
		// keeps 1. Text shorter than that length throws StringIndexOutOfBoundsException.
		Integer colsize = (Integer)datasize.get(colname);
		int intsize = colsize.intValue();
		int stringlength =1;
		switch(intsize){
			case 3594:{
				stringlength =19;
				break;
			}
			case 3080:{
				stringlength =16;
				break;
			}
			case 1538:{
				stringlength =7;
				break;
			}
			case 1128:{
				stringlength =5;
				break;
			}
			default:{
				stringlength =1;
				break;
			}
		}
		return colvalue.toString().substring(0, stringlength);
	}

	/**
	 * Loads the column metadata of the table and resets the column maps
	 */
	private void get_db_metadata(){
		// Each map from DCSUtils is copied into a new HashMap. columns and original start from
		// DCSUtils's values, so calling this discards any current values.
		nullable = new HashMap();
		datatype = new HashMap();
		datasize = new HashMap();
		columns = new HashMap();
		original = new HashMap();
		DCSUtils utils = new DCSUtils();
  		utils.getTableMetaData(getTableName());
		nullable = new HashMap(utils.getNulls());
		datatype = new HashMap(utils.getType());
		datasize = new HashMap(utils.getSize());
		columns = new HashMap(utils.getColumns());
		original = new HashMap(utils.getOrig());
		utils = null;
	}

/**
 * This method takes the results of a standard "select bla from table" and turns them into a table
 *    model.
 * 
 * IN ==> ResultSet rs :	The <code>ResultSet<code> that has results from orginal query
 * IN ==> String[] strCols :	Array of Strings containing column names to be visible in the TM
 * IN ==> String[] strShadows :			Array of Strings containing column names to be hidden in the TM
 * IN ==> String[] strHeadings :			Array of Strings containing the headings of the visible columns in the TM
 *                        
 * OUT obj_Model:							The custom DCSTableModel, using the descripitons given 
 * 											as params above
 * 											
 * 											The column names given must be valid columns in the result set. 
 * 
 * 											A visible column name may be prefixed with <code>&lt;B&gt;<code>, e.g. <code>&lt;B&gt;Invoice<code>.
 * 											The preceeding &lt;B&gt; will be stripped off to get the Column name and a boolean
 * 											value will come back from the dbase via a getInt(X).
 */			
public static DCSTableModel buildTM(ResultSet rs, String[] strCols, String[] strShadows, String[] strHeadings) throws DCException {

		// Column classes are fixed from the first row, and a null in that row gives Object.class
		// for that column. rs is read to its end but not closed here. An SQLException becomes a
		// DCException carrying the driver's message.
		DCSTableModel obj_Model = null;
		Class[] classCols = null;
		Class[] classShadows = null;
		
		try {

			while (rs.next()) { 	

				if (classCols == null){

					classCols = new Class[strCols.length];
					classShadows = new Class[strShadows.length];
					
					//set the types that will be displayed 
					for (int i = 0; i < strCols.length; i++)
					{
						if (strCols[i].startsWith("<B>"))
						{
							// A "<B>" column is typed Boolean without reading the first row's
							// value.
							classCols[i] = Boolean.class;
						}
						else
						{
							classCols[i] = rs.getObject(strCols[i]) == null ? Object.class : rs.getObject(strCols[i]).getClass();
						}
					}
					
					// set the types that will work behind the scenes
					for (int i = 0; i < strShadows.length; i++) classShadows[i] = rs.getObject(strShadows[i]) == null ? Object.class : rs.getObject(strShadows[i]).getClass();
					obj_Model = new DCSTableModel(strHeadings, classCols, strShadows, classShadows);

				}
			
				// create the Arrays that will be the data rows for the model
				Object[] lobj_Visible = new Object[strCols.length];
				Object[] lobj_Shadow = new Object[strShadows.length];

				for (int i = 0; i < strCols.length; i++)
				{
					if (strCols[i].startsWith("<B>"))
					{
						// substring(3) strips "<B>", so "<B>Invoice" reads column Invoice with
						// getInt and converts it with getNumericToBooleanValue.
						lobj_Visible[i] = DCSUtils.getNumericToBooleanValue(rs.getInt(strCols[i].substring(3)));
					}
					else
					{
						lobj_Visible[i] = rs.getObject(strCols[i]);
					}
				}
			
				// set the values that will work behind the scenes
				for (int i = 0; i < strShadows.length; i++)
				{
					lobj_Shadow[i] = rs.getObject(strShadows[i]);
					
				}

				// finally add the data rows to the model
				obj_Model.addDataRow(lobj_Visible, lobj_Shadow);

			}

		} catch (SQLException e) {
			throw new DCException(50, "SQL ERROR: " + e.getMessage());
		}
		
		//finally as a last resort, if no rows returned then get an 
		//empty table model with basic Strings !
		if (obj_Model == null){
			
			// With no rows, every heading gets String.class and the model is built without shadow
			// columns.
			classCols = new Class[strHeadings.length];
			for (int i = 0; i < strHeadings.length; i++) classCols[i] = String.class;
			obj_Model = new DCSTableModel(strHeadings, classCols);
		}
		
		// return the TableModel
		return obj_Model;
}

public String getAutoCol() {
	return autoCol;
}

/**
 * Setting null makes the Postgres insert send every column and skip the currval lookup.
 */
public void setAutoCol(String autoCol) {
	this.autoCol = autoCol;
}
}
