/*
 * Remembers a configuration section and login credentials so that attemptReconnection can reopen
 * the shared database connection with the same values.
 */
package ie.galrirel.JData;

public class ConnectionHandler {
	private static String username	= "";
	private static String password	= "";
	private static String section	= "";

	public static void setSectionUsernamePassword(String asection, String ausername, String apassword) {
		username	= ausername;
		password	= apassword;
		section		= asection;
	}

	public static void attemptReconnection() {

			// try to reconnect with the stored section and credentials
			DBConnection.newConnection(section, username, password);
	}
}
