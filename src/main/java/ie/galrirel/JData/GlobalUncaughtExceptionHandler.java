package ie.galrirel.JData;

import java.net.SocketException;
import java.sql.SQLException;

/**
 * This class handles Exception's that are not caught elsewhere in the system. What
 * it will do is check to ensure that the database connection is still there, if 
 * it is it will just display the error to the user, if we have lost the users
 * database connection them it will display the message and ask the user if they want
 * to try reconnect themselves and the system, it will do that and that will work the 
 * vast majority of times.
 */
public class GlobalUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

	public GlobalUncaughtExceptionHandler(){
		
	}
	
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// Only errors that look like a dropped connection offer a reconnect. If the user cancels,
		// the error is logged the same way as any other failure.
		if (connectionBasedError(e)){
			//see if they want to reconnect
			if (Helper.msgBoxOKCancel(Helper.getMasterFrame(), "Click Ok to Reconnect and then try again", "Connection has dropped, Reconnect?")){
				//try reconnect immediately
				ConnectionHandler.attemptReconnection();
			}else {
				Helper.errorMessageLogged(null, e, "A System Error Has Occured");
			}
		}else {
			Helper.errorMessageLogged(null, e, "A System Error Has Occured");
		}
	}
	
	
	/**
	 * This method will examine the error and return true if the error was 
	 * related to a connection drop.
	 */
	private boolean connectionBasedError(Throwable error){
		//look for sqlexecption with an sql state starting with 08
		if (error.getCause() != null && error.getCause() instanceof SQLException){
			// Only the direct cause is examined, not the rest of the cause chain.
			SQLException s = (SQLException)error.getCause();
			String sqlState = s.getSQLState();
			// SQL states in class 08 are connection exceptions. A null state is skipped rather
			// than treated as a match.
			if (sqlState != null && sqlState.startsWith("08")){
				return true;
			}
		}
		//look for exactly "The database connection has been unexpectedly closed" in the local
		//message
		if (error.getLocalizedMessage() != null && error.getLocalizedMessage().contains("The database connection has been unexpectedly closed")){
			return true;
		}
		//look for socketexception with exactly "Connection reset by peer: socket write error"
		if (error.getCause() != null && error.getCause() instanceof SocketException){
			SocketException s = (SocketException)error.getCause();
			String message = s.getLocalizedMessage();
			if (message != null && message.contains("Connection reset by peer: socket write error")){
				return true;
			}
		}
		return false;
	}

}
