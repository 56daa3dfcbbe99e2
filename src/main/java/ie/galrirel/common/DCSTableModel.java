package ie.galrirel.common;

import ie.galrirel.JData.DBConnection;
import ie.galrirel.common.util.ListMap;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the main table (this model) plus a separate shadow model whose row i goes with main row i.
 * Shadow columns are independent of the main columns.
 */
public class DCSTableModel extends DefaultTableModel implements Reorderable {
	private static final Log logger = LogFactory.getLog("DCSTableModel");
	private Class[] dType;
	private Class[] shadowDataType;
	private boolean[] editable;
	private DefaultTableModel shadow = new DefaultTableModel();
	private boolean usingShadow = false;
	private int shadowColCount;
	private int colCount = 0, rowCount = 0;
	private boolean _checkTypes = false;
	private String[] colgens = null;
	private String[] headers;
	private Class[] dataTypes;
	private CustomIsCellEditable checker = null;
	
	public DCSTableModel() {
		super();
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		TableModelListener[] listeners = getTableModelListeners();
		for(TableModelListener listener : listeners) {
			removeTableModelListener(listener);
			listener = null;
		}
		shadow = null;
		dType = null;
		shadowDataType = null;
		editable = null;
		colgens = null;
		checker = null;
	}
	
	/**
	 * Builds the main and shadow tables from maps of column names to column classes.
	 * 
	 * @param cols
	 * @param shadows
	 */
	public DCSTableModel(ListMap cols, ListMap shadows) {
		// Headers and classes come from two separate walks of the same key set. Header i pairs
		// with class i only if both walks yield the same order.
		this(getHeaders(cols), getClasses(cols), getHeaders(shadows), getClasses(shadows));
	}
	
	public DCSTableModel(String[] headers, Class[] dataTypes, String[] shadowHeaders, Class[] shadowDataTypes) {
		if (headers.length != dataTypes.length){
			throw new RuntimeException("headers("+headers.length+") and types ("+dataTypes.length+") are different lengths");
		}
		
		defineMainTable(headers, dataTypes);
		
		defineShadowTable(shadowHeaders, shadowDataTypes);
		
		this.headers = headers;
		this.dataTypes = dataTypes;
	}
	
	/**
	 * Builds the main table from a map of column names to column classes.
	 * 
	 * @param cols
	 */
	public DCSTableModel(ListMap cols) {
		this(getHeaders(cols), getClasses(cols));
	}
	
	public DCSTableModel(String[] headers, Class[] dataTypes) {
		defineMainTable(headers, dataTypes);
		setHeaders(headers);
		setDataTypes(dataTypes);
	}
	

	/*
	 * Adds a column and appends its class to dType[]
	 */
	public void addColumn(String colName, Class className) {
		addColumn(colName);
		if (dType == null) {
			dType = new Class[0];						// If this is the first column....
			editable = new boolean[0];
		}
		
		if (null != editable){							// Check for Editable attributes
			// getColumnCount already includes the column just added, so the array grows by one and
			// the new column starts uneditable.
			boolean[] newEditable = new boolean[getColumnCount()];
			System.arraycopy(editable,0,newEditable,0,editable.length);
			editable=newEditable;
		}
		// dType grows by one on its own and stays aligned with the columns only if its length
		// matched the column count before.
		Class [] newArray = new Class[dType.length+1];
		System.arraycopy(dType,0,newArray,0,dType.length);
		newArray[newArray.length-1]= className;

		dType = null;
		dType = newArray;
	}
	
	
	public void defineMainTable(String[] headers, Class[] dataTypes){

		String errMsg = "";

		if (headers.length == dataTypes.length) {

			int index = 0;
			for (int r=0; r<headers.length ;r++) {
				// This calls the one-argument addColumn, which leaves dType alone; dType is
				// rebuilt below.
				addColumn(headers[r].toString());
			}
			
			// Replaces the types and editable flags wholesale, so every column starts uneditable.
			dType = new Class[headers.length];
			editable = new boolean[headers.length];
			System.arraycopy(dataTypes,0,dType,0,dataTypes.length);
			colCount=headers.length;

		} else
			throw new RuntimeException("Please ensure the Column Classes " + "are defined correctly when you are " + "initialising the DCSTableModel!");
	}

	public void defineShadowTable(String[] headers, Class[] dataTypes){

		String errMsg = "";

		if (headers.length == dataTypes.length) {

			// A fresh shadow model drops any earlier shadow rows. When the lengths differ nothing
			// changes, no exception is thrown, and usingShadow keeps its previous value.
			shadow = new DefaultTableModel();
			int index = 0;
			for (int r=0; r<headers.length ;r++) {
				shadow.addColumn(headers[r].toString());
			}
			// Now define the column types for each column of the shadow table.
			shadowDataType = new Class[headers.length];
			System.arraycopy(dataTypes,0,shadowDataType,0,dataTypes.length);

			shadowColCount=headers.length;
			usingShadow=true;
		} else
			errMsg = "ERROR: Number of Shadow Headings must match Number of Data Types";
	}

	public boolean isCheckTypes() {
		return _checkTypes;
	}

	public void setCheckTypes(boolean ct) {
		_checkTypes = ct;
	}

	/**
	 * Only logs a warning for each mismatch and never rejects the row. Null cells are skipped, and
	 * subclasses of the declared class pass through isAssignableFrom.
	 */
	private void checkTypes(Object[] data, boolean isShadow){
		Class[] types = isShadow ? shadowDataType : dType;
		// This assert only runs when assertions are enabled.
		assert data.length == types.length;
		
		for(int i=0; i<data.length; i++){
			if (data[i] == null) 
				continue;
				
			if (types[i].isAssignableFrom(data[i].getClass()))
				continue;
			
			if(isShadow){
				logger.warn("Column "+i+" on shadow (" + shadow.getColumnName(i) + ") bad data type (expecting "+shadowDataType[i].getName()+" got "+data[i].getClass().getName()+")");
			}else{
				logger.warn("Column "+i+" on main ("+getColumnName(i) + ") bad data type (expecting "+dType[i].getName()+" got "+data[i].getClass().getName()+")");
			}
		}
	}

	private void checkTypes(Vector<?> data, boolean isShadow){
		Class[] types = isShadow ? shadowDataType : dType;
		assert data.size() == types.length;
		
		for(int i=0; i<data.size(); i++){
			Object datum = data.get(i);
			if (datum == null) 
				continue;
				
			if (types[i].isAssignableFrom(datum.getClass()))
				continue;
			
			if(isShadow){
				logger.warn("Column "+i+" on shadow (" + shadow.getColumnName(i) + ") bad data type (expecting "+shadowDataType[i].getName()+" got "+datum.getClass().getName()+")");
			}else{
				logger.warn("Column "+i+" on main ("+getColumnName(i) + ") bad data type (expecting "+dType[i].getName()+" got "+datum.getClass().getName()+")");
			}
		}
	}
	public void addDataRow(Object[] rowData) {
		if(_checkTypes)
			checkTypes(rowData, false);
		
		addRow(rowData);
		
		if (usingShadow) {
			// Appends an all-null shadow row so shadow row indices stay aligned with main rows.
			Object[] dummy = new Object[shadow.getColumnCount()];
			addShadowRow(dummy);
		}
	}

	//*************************************************************
	// Adds a row to the main table and, when a shadow table is
	// used, an empty row to the shadow table
	//*************************************************************
	public void addDataRow(Vector rowData) {
		if(_checkTypes)
			checkTypes(rowData, false);
		
		addRow(rowData);
		
		if (usingShadow) {
			Object[] dummy = new Object[shadow.getColumnCount()];
			addShadowRow(dummy);
		}
	}

	private void addShadowRow(Object[] rowData) {
		shadow.addRow(rowData);
	}

	//*************************************************************
	// A modified version of addDataRow(Object[] rowData);
	// to cater for the shadow table
	//*************************************************************
	public void addDataRow(Object[] rowData, Object[] shadowRowData) {
		if(_checkTypes){
			checkTypes(rowData, false);
		}
		if(_checkTypes){
			checkTypes(shadowRowData, true);
		}
		// The shadow row is added before the main row, because addRow notifies listeners. By then
		// the matching shadow row already exists. The shadow row is added even when no shadow
		// table was defined.
		shadow.addRow(shadowRowData);
		addRow(rowData);
	}

	public void addDataRow(Vector rowData, Vector shadowRowData) {
		if(_checkTypes){
			checkTypes(rowData, false);
		}
		if(_checkTypes){
			checkTypes(shadowRowData, true);
		}
		shadow.addRow(shadowRowData);
		addRow(rowData);
	}

	//*************************************************************
	// The following method created to remove ALL data ROWS from the
	// main table and the shadow table
	//*************************************************************
	public void removeAllDataRows() {
		setRowCount(0);
		if (shadow != null) {
			shadow.setRowCount(0);
		}
	}

	//*************************************************************
	// The following method removes a specific data ROW from the
	//  main table
	// and removes the corresponding row on the shadow table
	//*************************************************************
	public void removeDataRow(int as_RowNumber) {
		
		System.out.println("Removing row number="+as_RowNumber);
		Runnable run = new Runnable(){	
			public void run(){
				// Removes from both tables in one step on the event thread. When called from that
				// thread it runs directly, because invokeAndWait cannot be used there.
				removeRow(as_RowNumber);
				if (usingShadow)
					shadow.removeRow(as_RowNumber);
			}
		};
		
		if(SwingUtilities.isEventDispatchThread())
			run.run();
		else 
		try {
			SwingUtilities.invokeAndWait(run);
		} 
		catch (InterruptedException in) {throw new RuntimeException(in);} 
		catch (InvocationTargetException inv) { throw new RuntimeException(inv);}
	}

	/**
	 * The shadow row count follows the main table, so growing the main table pads the shadow with
	 * null rows.
	 */
	public void setRowCount(int rowCount) {
		super.setRowCount(rowCount);
		shadow.setRowCount(rowCount);
	}

	//*************************************************************
	// The following method inserts a row into the data model and
	// the shadow model at the specified row
	//*************************************************************
	public void insertDataRow(int row, Object[] rowData, Object[] shadowData) {
		logger.info("inserting data: ");
		
		// Final copies let the Runnable capture the arguments.
		final int r = row;
		final Object[] rowD = rowData;
		final Object[] shadowD = shadowData;
		
		Runnable run = new Runnable(){	
			public void run(){
				insertRow(r, rowD);
				if (usingShadow)
					shadow.insertRow(r, shadowD);
			}
		};
		
		// In business-logic mode the insert happens on the calling thread. Otherwise, off the
		// event thread, invokeLater returns before the row is inserted.
		if(DBConnection.isBusinessLogic()){
			insertRow(r, rowD);
			if (usingShadow)
				shadow.insertRow(r, shadowD);
		}else if(SwingUtilities.isEventDispatchThread()){
			run.run();
		}else{
			SwingUtilities.invokeLater(run);
		}
	}

	public String getShadowColumnName(int col) {
		return shadow.getColumnName(col);
	}

	//*************************************************************
	// The following method is created to return the Shadow table's
	//    Column count (as opposed to the Main's column count)
	//*************************************************************
	public int getShadowColumnCount() {
		// Returns 0 when no shadow table was defined, even though an empty shadow model exists.
		if (usingShadow)
			return shadow.getColumnCount();
		else
			return 0;
	}

	public Object getShadowValueAt(int row, int col) {
		return shadow.getValueAt(row, col);
	}

	public void setShadowValueAt(Object obj, int row, int col) {
		shadow.setValueAt(obj, row, col);
	}

	/**
	 * Returns Class.toString, e.g. "class java.lang.String", not just the name.
	 */
	public String getShadowColumnClass(int c) {
		return shadowDataType[c].toString();
	}

	public Class getColumnClass(int c) {
		
		// Returns null until column types have been defined.
		return dType == null ? null : dType[c];
	}

	//*************************************************************
	// Changes the class reported for a column
	//*************************************************************
	public void setColumnClass(int col, Class cl) {
		// Changes only dType; the array returned by getDataTypes is not touched.
		dType[col] = cl;
	}
	
	public void setColumnEditable(int column){
		editable[column]=true;
	}
	
	public void setColumnUnEditable(int column){
		editable[column]=false;
	}

	/*
	 * Returns false if not editable for ANY reason
	 */
	public boolean isCellEditable(int row, int column){
		// The custom checker is only asked about columns already flagged editable. It can narrow
		// editability but never widen it.
		if((checker != null) && (editable[column])){
			return checker.isCellEditable(row, column, this);
		}else{
			return editable[column];
		}
	}

	public void setCustomChecker(CustomIsCellEditable check) {
		checker = check;
	}
	//*************************************************************
	// Allow direct access to the shadow Table
	//*************************************************************
	public DefaultTableModel getShadowTable() {
		return shadow;
	}

	//*************************************************************
	// Whether a shadow Table is in use
	//*************************************************************
	public boolean usingShadow() {
		return usingShadow;
	}

	/**
	 * Extent Information from a new table to this one
	 * Needs previous work to ensure that the two sets of data MUST have the same no 
	 * of columns and the shadow tables can be compared
	 */
	public void extendTable(DCSTableModel newTable) {
		DefaultTableModel newShadow = null;
		List newShadowVector = null;

		if (newTable == null) { return; }
		// Silently does nothing on null or on a main column count mismatch. Shadow column counts
		// are not compared.
		if (getColumnCount() != newTable.getColumnCount()){	return; }
		
		List newTableVector =newTable.getDataVector();
		// Whether shadow rows are copied depends on this table's shadow, not on newTable's.
		if (usingShadow()){
			newShadow=newTable.getShadowTable();
			newShadowVector = newShadow.getDataVector();
		}

		for(int r=0; r< newTable.getRowCount(); r++){
			addRow((Vector)newTableVector.get(r));
				if (usingShadow()){
					// A missing shadow row becomes an all-null row sized to this table's shadow.
					if (newShadowVector.get(r) == null){
						Object[] dummy = new Object[shadow.getColumnCount()];
						addShadowRow(dummy);
					} else {
						shadow.addRow((Vector)newShadowVector.get(r));
					}
				}
		}
	}

	// Generator storage.
	public void setColGens(String[] gens) {
		// Null keeps the previous generators. Otherwise the length must equal the column count at
		// the time of the call.
		if (gens == null)
			return;
		if (gens.length != getColumnCount())
			throw new RuntimeException("Setting ColGens is invalid length :"+gens.length+"(expected :"+getColumnCount()+")");
		colgens=gens;
	}

	public String[] getColGens() {
		return colgens;
	}
	
	/**
	 * @param shadowcol
	 * @param value
	 * @return the row number if the value is found on the specified column - if not then -1
	 */
	public int findShadowRow(int shadowcol, Object value){
		if (!usingShadow()) return -1;
		if (shadow.getRowCount() == 0) return -1;
		
		// The first match wins. A null value matches a null cell, and otherwise value.equals
		// decides.
		for(int row=0; row<shadow.getRowCount(); row++){
			Object comp = shadow.getValueAt(row, shadowcol);
			if (value == null){
				if(comp == null)
					return row;
			}else if(value.equals(comp)){
				return row;
			}
		}
		
		return -1;
	}

	private static String[] getHeaders(ListMap map){
		String[] result = new String[map.size()];
		Set keySet = map.keySet();
		int index = 0;
		for(Iterator iter = keySet.iterator(); iter.hasNext();){
			result[index] = (String)iter.next(); 
			index++;
		}
		return result;
	}

	private static Class[] getClasses(ListMap map){
		Class[] result = new Class[map.size()];
		Set keySet = map.keySet();
		int index = 0;
		for(Iterator iter = keySet.iterator(); iter.hasNext();){
			String key = (String)iter.next(); 
			result[index] = (Class)map.get(key);
			index++;
		}
		return result;
	}

	/**
	 * @return Returns the headers.
	 */
	public String[] getHeaders() {
		return headers;
	}
	/**
	 * @param headers The headers to set.
	 */
	public void setHeaders(String[] headers) {
		this.headers = headers;
	}
	/**
	 * @return Returns the dataTypes.
	 */
	public Class[] getDataTypes() {
		return dataTypes;
	}
	/**
	 * @param dataTypes The dataTypes to set.
	 */
	public void setDataTypes(Class[] dataTypes) {
		this.dataTypes = dataTypes;
	}

	
	public void reorder(int fromIndex, int toIndex) {
		System.out.println("Moving "+fromIndex+ " to "+ toIndex);
		// Both rows are copied before removal, since removal shifts the indices.
		Object[] dataRow = copyArray(fromIndex, this);
		Object[] shadowRow = copyArray(fromIndex, shadow);
		
		removeDataRow(fromIndex);
		// With 5 rows, after the removal 4 remain. A toIndex of 5 appends, while a toIndex of 4
		// inserts at index 4, which is also the end.
		if (this.getRowCount() < toIndex){
			addDataRow(dataRow, shadowRow);
		} else {
			insertDataRow(toIndex, dataRow, shadowRow);
		}
	}
	private Object[] copyArray(int row, TableModel model) {
		int len = model.getColumnCount();
		Object[] newarray = new Object[len];
		for (int i=0; i <len; i++){
			newarray[i] = model.getValueAt(row, i);
		}
		return newarray;
	}
}
