package ie.galrirel.JData;

/**
 * The database refused the user name or password.
 */
public class JDataLoginException extends JDataRuntimeException {
	public JDataLoginException(String message, Throwable cause) {
		super(message, cause);
	}
}
