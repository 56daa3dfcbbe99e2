package ie.galrirel.common;

/**
 * A mail validation error raised by {@link DCSJavaMail}; the static constants
 * give the number and text of each kind (kept in {@link DCSError}).
 */
public class DCSJavaMailError extends DCException {

	public static final DCSError NO_RECIPIENTS = DCSError.NO_RECIPIENTS;
	public static final DCSError NO_SENDER_ID = DCSError.NO_SENDER_ID;

	public DCSJavaMailError(int errorNumber, String errorText) {
		super(errorNumber, errorText);
	}
}
