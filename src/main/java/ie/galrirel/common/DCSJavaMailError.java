package ie.galrirel.common;

/**
 * A mail validation error raised by {@link DCSJavaMail}; the static constants
 * give the number and text of each kind.
 */
public class DCSJavaMailError extends DCException {

	public enum Code {
		NO_RECIPIENTS(300, "No recipients (To, Cc or Bcc) given for the mail"),
		NO_SENDER_ID(301, "No sender id given for the mail");

		private final int errorNumber;
		private final String errorText;

		Code(int errorNumber, String errorText) {
			this.errorNumber = errorNumber;
			this.errorText = errorText;
		}

		public int errorNumber() {
			return errorNumber;
		}

		public String errorText() {
			return errorText;
		}
	}

	public static final Code NO_RECIPIENTS = Code.NO_RECIPIENTS;
	public static final Code NO_SENDER_ID = Code.NO_SENDER_ID;

	public DCSJavaMailError(int errorNumber, String errorText) {
		super(errorNumber, errorText);
	}
}
