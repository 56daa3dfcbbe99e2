package ie.galrirel.common;

/**
 * An error for the user, not a bug: only its message is shown.
 */
public class ApplicationException extends RuntimeException {
	public ApplicationException(String message) {
		super(message);
	}
}
