package ie.galrirel.message;

/**
 * Server to client, the error answer: code 1 the action is not licensed;
 * for any other code the text says what went wrong.
 */
public class ErrorResponseMessage extends AbstractMessage {
	private static final long serialVersionUID = 1L;

	private final int errorCode;
	private final String errorText;

	public ErrorResponseMessage(int errorCode, String errorText) {
		this.errorCode = errorCode;
		this.errorText = errorText;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorText() {
		return errorText;
	}

	public String toString() {
		return super.toString() + "[" + errorCode + ": " + errorText + "]";
	}
}
