/*
 * Wraps one row of the errorloggingservice table, keyed by id, as a typed object: each column gets
 * a getter, a setter and an isnull check, all of which read or write the underlying JDataRow by
 * column name. New objects start with a fresh row marked as in creation, while loaded ones wrap a
 * row obtained through the shared EntityTable, whose finders return instances of this class.
 * Saving, reverting, cancelling and deletion state are all delegated to that row, and readyToSave
 * runs before either save path.
 */
package ie.galrirel.JData;

import java.util.Date;
import java.util.HashMap;

/**
 * A database access class for table <b>errorloggingservice</b>
 * all access should be performed via this class
 */
public class ErrorLoggingServiceDAO implements BusinessObject {

	/**
	 * Shared table description, built once in the static block with id as the only primary key and
	 * this class as the type to create for loaded rows.
	 */
	private static EntityTable thisTable;
	private JDataRow myRow=null;
	static {
		// primary keys
		String[] pks = {"id"};
		thisTable = new EntityTable("errorloggingservice", ErrorLoggingServiceDAO.class, pks);
	}

	/**
	 * Constructs a new object backed by a fresh row in creation
	*/
	public ErrorLoggingServiceDAO() {
		// The row is flagged as in creation before initialise runs, so cancel deletes it rather
		// than reverting it.
		myRow = new JDataRow(thisTable);
		myRow.setInCreation(true);
		initialise();
	}

	/**
	 * Constructs an object wrapping an existing row
	*/
	public ErrorLoggingServiceDAO(JDataRow dr) {
		// Wraps the given row as is; initialise is not run.
		myRow = dr;
	}

	private void initialise() {
		// Do any default inits here
	}

	public static final ErrorLoggingServiceDAO findbyPK(Integer key) {
		// The cast relies on the table returning instances of this class, as registered in the
		// static block.
		return (ErrorLoggingServiceDAO) thisTable.loadbyPK(key);
	}

	public static ErrorLoggingServiceDAO findbyHashMap(HashMap key, String mappedstatement) {
		return (ErrorLoggingServiceDAO) thisTable.loadbyHashMap(key,mappedstatement);
	}

	public final void setDeleted(){
		myRow.setDeleted();
	}
	
	public final void unDelete(){
		myRow.unDelete();
	}
	
	public final boolean isDeleted(){
		return myRow.isDeleted();
	}

	public void setRow(JDataRow row){
		myRow = row;
	}

	public JDataRow getRow(){
		return myRow;
	}
	public static EntityTable getET(){
		return thisTable;
	}
	public  boolean equals(Object o){
		// Delegates to the row's equals, passing the argument through unchanged.
		return myRow.equals(o);
	}

	public void revert() {
		myRow.revert();
	}
	public final void cancel() {
			// An unsaved new row is marked deleted; a loaded row is reverted through the row.
			if (isInCreation()) {
				this.setDeleted();
			}
			else {
				this.revert();
			}
	}
	/**
	 * Runs the same preparation as save, then, instead of the row's save, clears the in-creation
	 * flag and snapshots the row.
	 */
	public final void virtualSave() throws JDataUserException {
		readyToSave();
		myRow.setInCreation(false);
		myRow.snapShot();	
	}
		
	public final Date getDateCreated(){
		return myRow.getDate("date_created");
	}
	public final void setDateCreated(Date i){
		myRow.setDate("date_created",i);
	}
	public final boolean isnullDateCreated(){
		// Tests the raw column value for null rather than going through the typed getter.
		if (myRow.getColumnValue("date_created")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getCause(){
		return myRow.getString("cause");
	}
	public final void setCause(String i){
		myRow.setString("cause",i);
	}
	public final boolean isnullCause(){
		if (myRow.getColumnValue("cause")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getMessage(){
		return myRow.getString("message");
	}
	public final void setMessage(String i){
		myRow.setString("message",i);
	}
	public final boolean isnullMessage(){
		if (myRow.getColumnValue("message")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getType(){
		return myRow.getString("type");
	}
	public final void setType(String i){
		myRow.setString("type",i);
	}
	public final boolean isnullType(){
		if (myRow.getColumnValue("type")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getCordovaVersion(){
		return myRow.getString("cordova_version");
	}
	public final void setCordovaVersion(String i){
		myRow.setString("cordova_version",i);
	}
	public final boolean isnullCordovaVersion(){
		if (myRow.getColumnValue("cordova_version")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getUrl(){
		return myRow.getString("url");
	}
	public final void setUrl(String i){
		myRow.setString("url",i);
	}
	public final boolean isnullUrl(){
		if (myRow.getColumnValue("url")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getPlatform(){
		return myRow.getString("platform");
	}
	public final void setPlatform(String i){
		myRow.setString("platform",i);
	}
	public final boolean isnullPlatform(){
		if (myRow.getColumnValue("platform")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getJsonData(){
		return myRow.getString("json_data");
	}
	public final void setJsonData(String i){
		myRow.setString("json_data",i);
	}
	public final boolean isnullJsonData(){
		if (myRow.getColumnValue("json_data")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getApplicationName(){
		return myRow.getString("application_name");
	}
	public final void setApplicationName(String i){
		myRow.setString("application_name",i);
	}
	public final boolean isnullApplicationName(){
		if (myRow.getColumnValue("application_name")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getPlatformVersion(){
		return myRow.getString("platform_version");
	}
	public final void setPlatformVersion(String i){
		myRow.setString("platform_version",i);
	}
	public final boolean isnullPlatformVersion(){
		if (myRow.getColumnValue("platform_version")==null){			
			return true;
		}else{
			return false;
		}
	}
	public final String getModel(){
		return myRow.getString("model");
	}
	public final void setModel(String i){
		myRow.setString("model",i);
	}
	public final boolean isnullModel(){
		if (myRow.getColumnValue("model")==null){			
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Only a getter is provided for the primary key column.
	 */
	public final int getId(){
		return myRow.getInt("id");
	}
	public final String getApplicationVersion(){
		return myRow.getString("application_version");
	}
	public final void setApplicationVersion(String i){
		myRow.setString("application_version",i);
	}
	public final boolean isnullApplicationVersion(){
		if (myRow.getColumnValue("application_version")==null){			
			return true;
		}else{
			return false;
		}
	}
public final boolean isInCreation(){
	return myRow.isInCreation();
}
	/**
	 * a persistent object has a row that has been retrieved from the db
	 */
	public boolean isPersistent() {
		return myRow.isPersistent();
	}
	/**
	 * Empty hook run first by both save and virtualSave; a check added here that throws
	 * JDataUserException stops either save.
	 */
	private final void readyToSave() throws JDataUserException {
			// make sure the fields being exposed are ready for saving
	}
	
	public final void save() throws JDataUserException {
		readyToSave();
		myRow.save();
	}
	public String toString() {
		return myRow.toString();
	}
}
