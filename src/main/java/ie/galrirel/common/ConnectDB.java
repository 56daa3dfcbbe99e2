/*
 * Keeps one shared Informix connection and one shared SQL Server connection in static fields,
 * opening each on first request and handing back the same object until it is closed or flagged
 * broken. getConnection first asks DBConnection and, only if that throws, reads a URL from an ini
 * file named through DCSProperties and opens the connection through DriverManager.
 * startTransaction, commit and rollback all work on that shared connection by switching
 * auto-commit and the isInTransaction flag, so a startTransaction must be followed by commit or
 * rollback before auto-commit is back on. getNewConnection builds a separate connection that
 * touches none of the shared state.
 */
package ie.galrirel.common;

import com.informix.jdbc.IfmxConnection;

import ie.galrirel.JData.DBConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * This class is used to create Connections to the Informix and MS-SQL servers
 */
public class ConnectDB
{
	/**
	 * The flag alone is not trusted: getConnection also checks isClosed before reuse, and
	 * breakConnection clears it to force a reconnect.
	 */
	private static boolean isConnected = false;
	private static boolean isConnectedSQL = false;
	/**
	 * Set only after setAutoCommit(false) succeeds, and cleared only after commit or rollback has
	 * restored auto-commit.
	 */
	private static boolean isInTransaction = false;
	private static Connection myChannell = null;
	private static Statement myStatement = null;
	private static Connection myChannellSQL = null;
	/**
	 * Shared across all callers; each failing transaction call overwrites it before throwing.
	 */
	private static DCException dce = null;
	private static boolean usingJData = false;
	private static String cfgFileSection;
	private static String cfgFile;
	private static Connection fixedConnection = null;

	/**
	 * Receives the message of the last driver-loading or SQL Server connection error, so callers
	 * can read it after a connection call returns.
	 */
	public static String ls_Text = "";


	public static void useJData( boolean jd, String configFile, String configFileSection )
	{
		usingJData = jd;
		cfgFile = configFile;
		cfgFileSection = configFileSection;
	}


	public static void startTransaction() throws DCException
	{
		Connection myConn = null;

		try
		{
			// Going through getConnection means a closed or broken connection is reopened before
			// auto-commit is switched off.
			myConn = getConnection();

			myConn.setAutoCommit(false);

			isInTransaction = true;
		}
		catch ( SQLException sqle )
		{
			dce = new DCException (DCSError.START_TRANSACTION_ERROR.errorNumber(),
					DCSError.START_TRANSACTION_ERROR.errorText());
			dce.setMethodName( "startTransaction");
			dce.setClassName( "ConnectDB");
			dce.setOriginalDescription( sqle.getMessage() );
			dce.setOriginalErrorNumber( sqle.getErrorCode() );
			dce.setOriginalException( sqle );

			throw dce;
		}

	}

	public static void rollback() throws DCException
	{
		Connection myConn = null;

		try
		{
			myConn = getConnection();

			// Rollback must come before auto-commit is restored, because turning auto-commit on
			// inside a JDBC transaction commits the pending work.
			myConn.rollback();

			myConn.setAutoCommit(true);

			isInTransaction = false;
		}
		catch ( SQLException sqle )
		{
			dce = new DCException (DCSError.ROLLBACK_ERROR.errorNumber(),
					DCSError.ROLLBACK_ERROR.errorText());
			dce.setMethodName( "rollback");
			dce.setClassName( "ConnectDB");
			dce.setOriginalDescription( sqle.getMessage() );
			dce.setOriginalErrorNumber( sqle.getErrorCode() );
			dce.setOriginalException( sqle );

			throw dce;
		}

	}

	public static void commit() throws DCException
	{
		Connection myConn = null;

		try
		{
			myConn = getConnection();

			// If commit throws, auto-commit stays off and isInTransaction stays true, so the
			// caller can still roll back.
			myConn.commit();
			myConn.setAutoCommit(true);

			isInTransaction = false;
		}
		catch ( SQLException sqle )
		{
			dce = new DCException (DCSError.COMMIT_ERROR.errorNumber(),
					DCSError.COMMIT_ERROR.errorText());
			dce.setMethodName( "commit");
			dce.setClassName( "ConnectDB");
			dce.setOriginalDescription( sqle.getMessage() );
			dce.setOriginalErrorNumber( sqle.getErrorCode() );
			dce.setOriginalException( sqle );

			throw dce;
		}

	}

	public static boolean isInTransaction()
	{
		return isInTransaction;
	}


	/**
	 * This static method is used to create a Connection to the Informix server
	 */
	public static Connection getConnection()
	{
		try
		{
			// The short-circuit means isClosed is only called once a connection has been made, so
			// the null field at startup is never touched; if isClosed throws, the message is
			// printed and a fresh connection is opened.
			if ( isConnected&&!myChannell.isClosed() )
			{
				return myChannell;
			}
		}
		catch ( SQLException sqle )
		{
			System.out.println( sqle.getMessage());
		}

		try
		{
			// Any Exception, and also NoClassDefFoundError, drops into the ini-file path below
			// instead of failing.
			myChannell = DBConnection.getConnection();

			isConnected = true;

			return myChannell;
		}

        catch(NoClassDefFoundError|Exception e)
        {

		IniFileLoad iniFile = new IniFileLoad(DCSProperties.getStringProperty("ConnectDB"));
		String newUrl = iniFile.ConnectIniFile();

		try
		{
			// A driver load failure is only printed; DriverManager.getConnection then fails and
			// that becomes a RuntimeException.
			Class.forName("com.informix.jdbc.IfxDriver");
		}
		catch (Exception e1)
		{
			System.out.println("ERROR: failed to load Informix JDBC driver.");
		}
		try
		{
			Properties pr = new Properties();
			// Asks Informix to read and write dates as day, month, four-digit year separated by
			// slashes.
			pr.put("DBDATE", "DMY4/");
			myChannell = DriverManager.getConnection(newUrl,pr);
			isConnected=true;
			// Kept in myStatement, which getStatement later closes and replaces.
			myStatement = myChannell.createStatement();
		}
		catch (SQLException sqle)
		{
			throw new RuntimeException("Informix Connection Failed", sqle);
		}
		try
		{
			Statement s = myChannell.createStatement();
			// Makes the session wait for locks held by others rather than fail at once; a failure
			// here is printed and the connection is still returned.
			s.executeUpdate("set lock mode to wait");
			s.close();
			s = null;
		}
		catch (SQLException sqle)
		{
			System.out.println("ERROR: Failed to set lock mode!");
		}
            return myChannell;
      }
	}

	/**
	 * This static method is used to create a Connection to the Informix server
	 * (same as getConnection() but with a new connection and not a static one
	 * for use with commit mechanism)
	 */
	public static IfmxConnection getNewConnection()
	{
		// The caller owns this connection and must close it, since no static field keeps it.
		IfmxConnection newconn = null;

		IniFileLoad iniFile = new IniFileLoad(DCSProperties.getStringProperty("ConnectDB"));
		String newUrl = iniFile.ConnectIniFile();

		try
		{
			Class.forName("com.informix.jdbc.IfxDriver");
		}
		catch (Exception e)
		{
			System.out.println("ERROR: failed to load Informix JDBC driver.");
		}
		try
		{
			Properties pr = new Properties();
			pr.put("DBDATE", "DMY4/");
			newconn = (IfmxConnection)DriverManager.getConnection(newUrl,pr);
		}
		catch (SQLException sqle)
		{
			throw new RuntimeException("Informix Connection Failed", sqle);
		}
		try
		{
			Statement s = newconn.createStatement();
			s.executeUpdate("set lock mode to wait");
			s.close();
			s = null;
		}
		catch (SQLException sqle)
		{
			System.out.println("ERROR: Failed to set lock mode!");
		}
		return newconn;
	}

	public static Statement getStatement()
	{
		// A new connection is fetched only when the field is null, not when it is closed or
		// flagged broken.
		if (myChannell == null)
		{
			myChannell = getConnection();
		}
		// Each call closes the statement handed out before, which also closes its ResultSet, so no
		// caller can keep two statements from here at once; a create failure returns null.
		if (myStatement!=null)
		{//must create a new statement here
			try
			{
				myStatement.close();
			}
			catch (SQLException sqle)
			{
				System.out.println("Error closing statemtnt");
			}
			myStatement=null;
			try
			{
				myStatement = myChannell.createStatement();
			}
			catch (SQLException sqle)
			{
				System.out.println("Cannot create a new statement AFTER CLOSE");
			}
			return myStatement;
		}
		try
		{
			myStatement = myChannell.createStatement();
		}
		catch (SQLException sqle)
		{
			System.out.println("Cannot create a new statement");
		}
		return myStatement;
	}

	public static void breakConnection()
	{
		// The old connection is not closed; the next getConnection opens a new one and overwrites
		// the field.
		isConnected = false;
	}

	private void bottleNeck()
	{
		String sql = "update bottleneck set lock_number = lock_number + 1";

		try {
			Statement stmt = myChannell.createStatement();
			stmt.executeUpdate(sql);
		}
		catch(SQLException sqle)
		{
		}
	}

	public static void breakSQLServerConnection()
	{
		try
		{
			// Both fields are reset so the next request opens afresh; if close throws, both are
			// left as they were.
			if(myChannellSQL != null)
			{
				myChannellSQL.close(); //closes the connection.
				myChannellSQL = null;
				isConnectedSQL = false;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(); //prints exceptions to the console.
		}
	}

	/**
	 * This static method is used to create a Connection to the MS-SQL server
	 */
	public static Connection getSQLServerConnection()
	{
		return getSQLServerConnection("ConnectDBSQL");
	}

	public static Connection getSQLServerConnection(String property)
	{
		// Unlike getConnection, the cached connection is returned without an isClosed check, and
		// the property argument is ignored in that case.
		if(isConnectedSQL)
			return myChannellSQL;

		IniFileLoad iniFile = new IniFileLoad(DCSProperties.getStringProperty(property));
		String newUrl = iniFile.ConnectSQLIniFile();

		try
		{
			// A driver load failure is recorded in ls_Text and the attempt carries on.
			Class.forName("net.sourceforge.jtds.jdbc.Driver");
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			ls_Text = e.getMessage();
		}
		try
		{

			myChannellSQL = DriverManager.getConnection(newUrl);
			isConnectedSQL = true;
			System.out.println("New SQL Connection Made");
		}
		catch (SQLException sqle)
		{
			// the URL may carry credentials, so it is kept out of the message
			throw new RuntimeException("SQL Server Connection Failed", sqle);
		}
		return myChannellSQL;
	}

	public static Connection getSQLServer2000Connection()
	{
		// On failure nothing is thrown: the message lands in ls_Text and myChannellSQL is returned
		// as it was before the attempt.
		System.out.println("SQL Server 2000 Connection");
		if(isConnectedSQL)
			return myChannellSQL;

		IniFileLoad iniFile = new IniFileLoad(DCSProperties.getStringProperty("ConnectDBSQL"));
		String newUrl = iniFile.ConnectSQLIniFile();

		try
		{
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
			myChannellSQL = DriverManager.getConnection(newUrl);
			if (myChannellSQL != null)
			{
				System.out.println();
				System.out.println("Successfully connected");
				System.out.println();

				// Print Database Info
				DatabaseMetaData meta = myChannellSQL.getMetaData();
				System.out.println("Driver Information");
				System.out.println("\tDriver Name: "
					+ meta.getDriverName());
				System.out.println("\tDriver Version: "
					+ meta.getDriverVersion());
				System.out.println("\nDatabase Information ");
				System.out.println("\tDatabase Name: "
					+ meta.getDatabaseProductName());
				System.out.println("\tDatabase Version: "
					+ meta.getDatabaseProductVersion());
				isConnectedSQL = true;
			}
		}
		catch (SQLException sqle)
		{
			System.out.println(sqle.getMessage());
			ls_Text = sqle.getMessage();
		}
		catch (ClassNotFoundException c)
		{
			System.out.println(c.getMessage());
			ls_Text = c.getMessage();
		}
		return myChannellSQL;
	}

	/**
	 * Call this method to hold a connection globally
	 * @param myConn the connection to hold
	 */
	public static void setFixedConnection(Connection myConn)
	{
		// Only a holder; this class never opens, checks or closes the connection kept here.
		fixedConnection = myConn;
	}

	public static Connection getFixedConnection()
	{
		return fixedConnection;
	}

}
