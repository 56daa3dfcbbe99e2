package ie.galrirel.JData;

import ie.galrirel.common.SwingWorker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs a query in a seperate thread so it does not block the rest
 * of the application.
 */
public class Execute extends SwingWorker
{
  private String sql;
  private Statement stat;
  private ResultSet results = null;
  
  public Execute(Statement stat, String sql)
  {
    this.sql  = sql;
    this.stat = stat;
  }
  
  /**
	 * Run the query supplied in the first argument to the constructor.
	 * Called by worker thread.
	 * 
	 * @return Object gets set which is fetched by get() at the end of execution.
	 */
  @Override
public Object construct()
  {
    // Both messages go to standard output even when the query fails, because the second one is
    // printed from the finally block.
    System.out.println("executing...");
    try
    {
    	// The ResultSet is handed back unread, and getResults() reaches it later through get().
    	return stat.executeQuery(sql);
    }
    catch(SQLException sqlExc)
    {
      // construct() declares no checked exceptions, so the SQLException is wrapped along with the
      // query text and vendor error code. Passing it as the second argument is what lets the
      // uncaught-exception handler check its SQL state.
      throw new JDataRuntimeException("SQL Query Failed\n[" + sql + "] Error no: " + sqlExc.getErrorCode(), sqlExc);

    }
    finally
    {
      System.out.println("finished executing.");
    }
  }

  /**
   * This should be called after execute gets returned. It will return the
   * resultset itself.
   * 
   * @return ResultSet set by the query.
   */
  public ResultSet getResults()
  {
    return (ResultSet) this.get();
  }

}
