/*
 * Holds a single process-wide JDBC connection in static fields and manages how it is opened,
 * described and committed. A connection is opened from explicit driver settings, from a named
 * configuration section, or from a JNDI data source. After opening, the product name in the
 * metadata selects a DBHelper, which is then initialised. Transactions are counted rather than
 * truly nested: each start pushes a name and raises tranNesting, only the outermost start turns
 * auto-commit off, and only the commit that brings the count back to zero writes to the database.
 * A rollback at any depth undoes everything and resets the counter and the stack.
 */
package ie.galrirel.JData;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Stack;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DBConnection {
	// database types
	public final static int DB_UNKNOWN	= 0;
	/**
	 * Codes returned by getDBType; setupHelper chooses the helper class from them, and DB_UNKNOWN
	 * has no helper.
	 */
	public final static int DB_MYSQL	= 1;
	public final static int DB_SQLSERVER	= 2;
	public final static int DB_INFORMIX	= 3;
	public final static int DB_POSTGRES	= 4;
	public final static int DB_INTERBASE   = 5;

	/**
	 * Names passed to startTransaction, newest on top; commit pops one and only warns on a
	 * mismatch, and rollback clears the stack.
	 */
	private static final Stack stack = new Stack();

	/**
	 * Name used by the no-argument startTransaction, commit and rollback.
	 */
	private static final String DEFAULT_TRANSACTION = "default_trans";
	/**
	 * When true, commit or commitFinal with nothing outstanding throws instead of only logging a
	 * warning.
	 */
	private static boolean throwcommiterrors = false;

	/**
	 * The one shared connection used by every transaction method and helper; null means none has
	 * been opened yet.
	 */
	private static Connection myConnection = null;
	private static DBHelper myDBHelper = null;
	private static Logger logger = Logger.getLogger("JData");
	private static String dbname = null;
	private static int dbtype = DB_UNKNOWN;

	/**
	 * isInTransaction is true while auto-commit is off; commit treats a nesting count above zero
	 * without this flag as an internal error.
	 */
	private static boolean isInTransaction = false;
	private static int tranNesting = 0;
	/**
	 * When false, setupHelper loads its helper class by name instead of choosing one by database
	 * type.
	 */
	private static boolean singleConnect = true;
	/**
	 * Set only after a configuration-based connection succeeds; the explicit-settings overload
	 * resets it to null first.
	 */
	private static String currentConfigSection = null;
	/**
	 * Milliseconds at which the outermost transaction started, used for the elapsed time logged at
	 * the real commit; -1 means not yet recorded.
	 */
	private static long tranStarted = -1;

	private static String currentDBUrl="";

	/**
	 * Loaded lazily from the version table and reset to null on each new connection, so the next
	 * getter rereads them.
	 */
	private static Integer majorVersion=null;
	private static Integer minorVersion=null;
	private static String version="";

	/**
	 * When false, any newConnection call while a connection is already open throws instead of
	 * closing and replacing it.
	 */
	private static boolean canSwitch=true;
	/**
	 * Maps "table.column" keys to replacement column names.
	 */
	private static HashMap columnRenames = new HashMap();

	private DBConnection() {
	}

	public static final boolean isBusinessLogic() {
		return false;
	}

	/**
	 * Throws if no connection was opened or if it is closed; a failure while checking isClosed is
	 * reported the same way as a closed connection.
	 */
	public static final Connection getConnection() {
		if (myConnection == null)
			throw new JDataRuntimeException("No database connection has been established.");

		try{
			if(myConnection.isClosed()){
				throw new RuntimeException("The database connection has been unexpectedly closed..." +
				"\nPlease login again");
			}
		}catch(SQLException ex){
			throw new RuntimeException("The database connection has been unexpectedly closed..." +
			"\nPlease login again");
		}
		return myConnection;
	}


	public static final boolean isConnected() {
		return (myConnection != null);
	}

	public static final DBHelper getDBHelper() {
		return myDBHelper;
	}

	public static final String getDBName() {
		return dbname;
	}

	public static final int getDBType() {
		return dbtype;
	}

	public static final boolean isInTransaction() {
		return isInTransaction;
	}

	/**
	 * Reads the product name from the connection metadata and sets dbtype by testing each pattern
	 * in turn; a null name or a metadata error throws, and if nothing matches dbtype keeps its
	 * previous value.
	 */
	private static final void findDBType() {
		try {
			DatabaseMetaData dmd = myConnection.getMetaData();

			dbname = dmd.getDatabaseProductName();
			if (dbname == null)
				throw new JDataRuntimeException("Database Name is Null");

			logger.debug("Database Type & version [" +
			dbname + "][" + dmd.getDatabaseProductVersion() + "]");

			logger.debug("JDBC Drivers :" + dmd.getDriverName() +
			" Version " + dmd.getDriverVersion());
			System.out.println("DBName: [" + dbname + "]");
			if (dbname.equals("MySQL")) {
				dbtype = DB_MYSQL;
			}
			if (dbname.equals("Microsoft SQL Server")) {
				dbtype = DB_SQLSERVER;
			}
			// Example: a product name "PostgreSQL" uppercases to "POSTGRESQL", matches only the
			// POSTGRES prefix and gives DB_POSTGRES.
			if (dbname.toUpperCase().startsWith("INFORMIX")) {
				dbtype = DB_INFORMIX;
			}
			if (dbname.toUpperCase().startsWith("POSTGRES")) {
				dbtype = DB_POSTGRES;
			}
			if (dbname.toUpperCase().startsWith("INTERBASE")) {
				dbtype = DB_INTERBASE;
			}

		}
		catch (SQLException ex) {
			throw new JDataRuntimeException("SQL Error finding database name",
					ex);
		}
	}

	/**
	 * Must run after myConnection is assigned, because findDBType reads its metadata; on return
	 * myDBHelper is ready for initDB.
	 */
	private static final void setupHelper() {

		findDBType();

		// In multi-connection mode the helper is created reflectively and the type switch is
		// skipped entirely.
		if (singleConnect == false) {
			try {
				System.out.println("Setting up a TOMCAT Helper - NOT TO BE USED FROM SWING!!!!!");
				Class c = Class.forName("ie.galrirel.JData.DBInformixTomcat");
				myDBHelper = (DBHelper) c.newInstance();
			}
			catch (Exception e) {
				throw new JDataRuntimeException("Cannot instantiate TomCat Helper",	e);
			}
			return;
		}
		switch (dbtype) {
		case DB_MYSQL:
			myDBHelper = new DBMySQL();
			break;
		case DB_POSTGRES:
			myDBHelper = new DBPostgres();
			break;
		case DB_SQLSERVER:
			myDBHelper = new DBSQLServer();
			break;
		// DB_INTERBASE and DB_INFORMIX share the same helper class.
		case DB_INTERBASE:
			myDBHelper = new DBInformix();
			break;
		case DB_INFORMIX:
			myDBHelper = new DBInformix();
			break;
		// An unrecognised type throws here, after the connection itself has already been opened.
		default:
			throw new JDataRuntimeException("No DBHelper for this database type");
		}
		return;
	}

	/**
	 * Closes any open connection, loads the driver class by name, connects with user and password
	 * as properties, picks the helper, applies the catalog and initialises the helper, in that
	 * order.
	 */
	public static final void newConnection(String JDBCClass, String JDBCUrl, String catalog, String user, String password) {

		currentConfigSection = null;

		if (myConnection != null && canSwitch == false) {
			throw new JDataRuntimeException("This application cannot switch DB Connections");
		}

		try {
			if (myConnection != null)
				close();

			Class.forName(JDBCClass);
		}
		catch (Exception e) {
			throw new JDataRuntimeException("Failed loading class ["+
			JDBCClass + "]", e);
		}
		// Cleared so the version getters query the newly connected database.
		majorVersion = null;
		minorVersion = null;
		try {
			logger.debug("JDBC URL: [" + JDBCUrl + "]");
			currentDBUrl=JDBCUrl;

			// DBDATE is sent as a connection property alongside the credentials.
			Properties pr = new Properties();
			pr.put("DBDATE","DMY4/");
			pr.put("user",user);
			pr.put("password",password);
			myConnection = DriverManager.getConnection(JDBCUrl, pr);
			setupHelper();
			// The catalog is skipped for DB_INTERBASE and when it is null or empty; getDBType is
			// already valid here because setupHelper has just set it.
			if (getDBType() != DB_INTERBASE && catalog != null && catalog.equals("") == false) {
				myConnection.setCatalog(catalog);
			}
			myDBHelper.initDB(myConnection);
			return;
		}
		catch (SQLException e) {
			// SQL errors are split into login failures and other connection failures by matching
			// the message text and the listed vendor error codes.
			System.out.println("Errorcode is : "+e.getErrorCode());
			if (e.getMessage().indexOf("role \""+user+"\"")!=-1){
				throw new JDataLoginException("Username/password are not correct", e);
			}
			if (e.getErrorCode()==-951 || e.getErrorCode()==-952 || e.getMessage().startsWith("FATAL: password authentication failed for user")) {
				throw new JDataLoginException("Username/password are not correct", e);
			}
			throw new JDataRuntimeException("Failed to Connect to DB [" + JDBCUrl + "]" ,e);
		}
	}

	/**
	 * The special name DATASOURCE takes the connection from a JNDI lookup; any other name reads
	 * class, url, catalog, user and password from that configuration section, with COMMON set as
	 * the common section.
	 */
	public static final void newConnection(String section) {
		logger.debug("New Database Connection section=[" + section + "]");
		// section="DATASOURCE" is special.  It is an indicator to get the connection
		// from a datasource looked up through JNDI instead of the configuration.
		if (section.equals("DATASOURCE")) {
			if (myConnection != null && canSwitch == false) {
				throw new JDataRuntimeException("This application cannot switch DB Connections");
			}
			try {
				System.out.println("Using Datasource");
				if (myConnection != null)
					close();
				// Looks up the fixed name java:comp/env/jdbc/mysqlDS in the default initial
				// context.
				Context ctx = new InitialContext();
				DataSource ds = (DataSource) ctx.lookup(
						"java:comp/env/jdbc/mysqlDS");
				myConnection = ds.getConnection();
				setupHelper();
				myDBHelper.initDB(myConnection);
				System.out.println("+++ DATASOURCE USED FOR SINGLETON +++");
			}
			catch (NamingException e1) {
				throw new JDataRuntimeException("NaminException", e1);
			}
			catch (SQLException e2) {
				throw new JDataRuntimeException("SQLException", e2);
			}
			return;
		}
		Configuration cfg = Configuration.retrieve();
		logger.debug("new Database Connection using Configuration [" + section + "]");
		cfg.setCurrent(section);
		cfg.setCommon("COMMON");
		String cls = cfg.getValue("class");
		String url = cfg.getValue("url");
		String cat = cfg.getValue("catalog");
		String user = cfg.getValue("user");
		String pass = cfg.getValue("password");

		// Class and url must both be non-empty; catalog, user and password are passed on without
		// checks.
		if (cls.equals("") || url.equals("")) {
			throw new JDataRuntimeException(
					"Cannot find CLASS and URL in Section [" + section + "]");
		}
		else {
			newConnection(cls, url, cat, user, pass);
			// Recorded only after the call returns, because the five-argument overload resets it
			// to null at its start.
			currentConfigSection = section;
		}
		return;
	}

	/**
	 * Like the single-section overload, but the caller supplies the credentials; only class, url
	 * and catalog come from the section, there is no DATASOURCE case, and class and url are not
	 * checked for emptiness.
	 */
	public static final void newConnection(String section, String user, String pass) {
		Configuration cfg = Configuration.retrieve();
		cfg.setCurrent(section);
		cfg.setCommon("COMMON");
		String cls = cfg.getValue("class");
		String url = cfg.getValue("url");
		String cat = cfg.getValue("catalog");

		newConnection(cls, url, cat, user, pass);
		currentConfigSection = section;
	}

	protected static void startTransaction() {
		startTransaction(DEFAULT_TRANSACTION);
	}

	/**
	 * Only the outermost start (nesting reaching 1) switches auto-commit off and records the start
	 * time; inner starts only log and count. Example: two starts give nesting 2 and two names on
	 * the stack.
	 */
	public static void startTransaction(String transaction) {
		Transactions.getInstance().addMessage(
				"starting transaction " + transaction);

		// The counter and stack change before the JDBC call, so if setAutoCommit fails they
		// already show the new level.
		setTranNesting(getTranNesting() + 1);
		stack.push(transaction);

		try {
			if (getTranNesting() == 1) {
				myConnection.setAutoCommit(false); // begin
				isInTransaction = true;
				logger.info("New DB Transaction started [" + transaction + "]");
				tranStarted = System.currentTimeMillis();
			}
			else {
				logger.info("Nested Transaction. count = "
						+ getTranNesting() + " [" + transaction + "]");
			}

			Transactions.getInstance().addTransactionPending();

		}
		catch (SQLException e) {
			throw new JDataRuntimeException("Error starting a new transaction",	e);
		}

		return;
	}

	protected static void rollback() {
		rollback(DEFAULT_TRANSACTION);
	}

	public static void commitOrRollback(String transaction, boolean commit) {
		if (commit) {
			commit(transaction);
		} else {
			rollback(transaction);
		}
	}

	/**
	 * Pops a name, lowers nesting by one, and commits to the database only when nesting reaches
	 * zero. Example: start(a), start(b), commit(b) leaves nesting 1 with no database commit;
	 * commit(a) brings it to 0, commits and restores auto-commit.
	 */
	protected static void commit(String transaction) {
		Transactions.getInstance().addMessage(
				"attempting to commit transaction " + transaction);
		try {
			// A mismatched or missing name only logs a warning; the count, not the name, decides
			// when the real commit happens.
			String item = (String) stack.pop();

			if (!transaction.equalsIgnoreCase(item)) {
				logger.warn("Commit level mismatch, trying to commit ["
						+ transaction + "], stack top is [" + item + "]");
			}
		}
		catch (EmptyStackException ese) {
			logger.warn("Commit " + transaction
					+ " called, stack is empty ", new RuntimeException(transaction));
		}

		// With nothing outstanding the stack is emptied and the call either throws or returns,
		// depending on throwcommiterrors.
		if (getTranNesting() == 0) {
			stack.clear();
			if (throwcommiterrors) {
				throw new JDataRuntimeException(
						"Commit called with no transaction outstanding - error");
			}
			logger.warn("Commit called with no transaction outstanding - ignored");
			return;
		}

		if (isInTransaction == false) {
			stack.clear();
			throw new JDataRuntimeException(
					"Internal error : commit count out of sync");
		}

		try {
			setTranNesting(getTranNesting() - 1);
			if (getTranNesting() == 0) {
				// Elapsed seconds for the log, e.g. 2500 ms gives 2.5; stays 0 if no start time
				// was recorded.
				double secs = 0;
				if (tranStarted > 0) {
					long time = System.currentTimeMillis() - tranStarted;
					secs = ((double) time) / 1000;
				}
				myConnection.commit();
				myConnection.setAutoCommit(true);
				isInTransaction = false;
				logger.info("**DBCOMMIT (ACTUAL) [" + transaction
						+ "] : TIME SINCE BEGIN[" + secs + "]");
			}
			else {
				logger.info("Nested commit - no DB commit performed.  [" + transaction + "] : Count["
						+ getTranNesting() + "]");
			}

			Transactions.getInstance().removeTransactionPending();

		}
		catch (SQLException e) {
			throw new JDataRuntimeException("Error commiting transaction", e);
		}

		return;
	}

	protected static void commit() {
		commit(DEFAULT_TRANSACTION);
	}

	/**
	 * Commits whatever is open regardless of depth, sets nesting straight to zero and zeroes the
	 * pending count.
	 */
	protected static void commitFinal() {
		Transactions.getInstance().addMessage(
				"attempting to commit final");
		logger.info("DB commitFinal performed");
		if (isInTransaction == false) {
			if (throwcommiterrors) {
				throw new JDataRuntimeException(
						"commitFinal called with NO transaction outstanding");
			}
			logger.warn("commitFinal called with NO transaction outstanding");
			return;
		}

		try {
			myConnection.commit();
			myConnection.setAutoCommit(true);
			isInTransaction = false;
			setTranNesting(0);

			Transactions.getInstance().zeroTransactionsPending();

		}
		catch (SQLException e) {
			throw new JDataRuntimeException("Error commiting transaction", e);
		}

		return;
	}

	/**
	 * Any rollback undoes the whole outer transaction, not just the named level. The finally block
	 * resets nesting, stack, pending count and auto-commit even when the JDBC rollback fails; that
	 * failure is logged rather than thrown.
	 */
	protected static void rollback(String transaction) {
		Transactions.getInstance().addMessage(
				"attempting to rollback transaction " + transaction);

		if (getTranNesting() == 0) {
			logger.warn("ROLLBACK called with no transaction outstanding - ignored");
			return;
		}
		try {
			logger.log(Level.INFO, "Rollback [" + transaction + "] : Count[" + getTranNesting() + "]");
			myConnection.rollback();
		}
		catch (SQLException e) {
			logger.fatal("ROLLBACK Failed [" + transaction + "] : Count[" +
					getTranNesting() + "]", e);
		} finally {
			isInTransaction = false;
			setTranNesting(0);
			stack.clear();

			Transactions.getInstance().zeroTransactionsPending();
			try {
				myConnection.setAutoCommit(true);
			} catch (SQLException e) {
				logger.fatal("Setting setAutoCommit(true) failed", e);
			}
		}

		return;
	}

	public static String getTemporaryTableSyntax() {
		return myDBHelper.createTemporarySyntax();
	}
	public static final void throwOnCommitError(boolean b) {
		throwcommiterrors = b;
	}
	/**
	 * Closes all MappedStatements before the connection; errors are logged, and myConnection keeps
	 * its reference afterwards, so isConnected reports only whether a connection was ever
	 * assigned.
	 */
	public static final void close() {
		try {
			MappedStatement.closeAll();
			myConnection.close();
		}
		catch (SQLException e) {
			logger.fatal("Error closing connection",e);
		}
	}
	public static final boolean isSingleConnect() {
		return singleConnect;
	}

	public static final void setSingleConnect(boolean single) {
		singleConnect = single;
	}

	public static final String getCurrentConfigSection() {
		return currentConfigSection;
	}
	public static final String getDBUrl() {
		return currentDBUrl;
	}

	/**
	 * Reads the first row of the dcssqlversion table; an empty table or an SQL error throws, and
	 * the result set and its statement are released in every case.
	 */
	private static final void updateVersions() {
		ResultSet rs=null;
		try {
			String sql = "select * from dcssqlversion";
			rs = Helper.executeQuery(sql);
			if (rs.next()) {

				majorVersion = new Integer(rs.getInt("major"));
				minorVersion = new Integer(rs.getInt("minor"));
				// Example: major 3 and minor 7 give version "3.7".
				version = majorVersion+"."+minorVersion;
			} else {
				throw new RuntimeException("The dcssqlversion table on this database is empty");
			}
		} catch (SQLException e) {
			throw new RuntimeException("Cannot read the dcssqlversion table on this database",e);
		} finally {
			Helper.killResultSetandStatement(rs);
		}
	}

	public static final int getMajorVersion() {
		if (majorVersion==null){
			updateVersions();
		}
		return majorVersion.intValue();
	}

	public static final int getMinorVersion(){
		if (minorVersion==null){
			updateVersions();
		}
		return minorVersion.intValue();
	}

	public static final String getVersion(){
		// Checks only majorVersion, which updateVersions always sets together with minorVersion.
		if (majorVersion==null){
			updateVersions();
		}
		return version;
	}

	public static final void setCanSwitch(boolean sw) {
		canSwitch = sw;
	}

	/**
	 * Closes a connection obtained elsewhere but never the shared one; errors while closing are
	 * ignored.
	 */
	public static final void close(Connection c) {
		if (c != null && c.equals(myConnection) == false) {
			try {c.close();} catch (SQLException e) {}
		}
	}

	/**
	 * Registers a rename under the key "table.column"; registering the same pair again replaces
	 * the earlier name. Example: overrideColumnName("orders", "qty", "quantity") makes
	 * getOverriddenName("orders", "qty") return "quantity".
	 */
	public static void overrideColumnName(String table, String originalCol,
			String renamedCol){
		columnRenames.put(table + "." + originalCol, renamedCol);
		logger.debug("Column " + originalCol + " is being renamed to " +
				renamedCol + " on table :" + table);
			}

	public static String getOverriddenName(String table, String column){
		String newName = (String)columnRenames.get(table + "." + column);
		// Falls back to the given column name when no rename was registered.
		return newName == null ? column : newName;
	}

	private static int getTransactions() {
		return getTranNesting();
	}

	public static int getTranNesting() {
		return tranNesting;
	}

	/**
	 * Every change of the count passes through here, so listeners on Transactions receive a
	 * "transactions" property change with the old and new values.
	 */
	public static void setTranNesting(int aTranNesting) {
		int old = tranNesting;
		tranNesting = aTranNesting;
		Transactions.getInstance().firePropertyChange("transactions", old, tranNesting);
	}

	public static Collection<String> getStack() {
		// Read-only view of the live stack, so it reflects later pushes and pops.
		return Collections.unmodifiableCollection(stack);
	}
}
