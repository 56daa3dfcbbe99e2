package ie.galrirel.util;

/**
 * A failure on a message socket stream. Error codes: 0 the connection could
 * not be made, 1 a bad or unknown message arrived, 2 the connection was lost.
 */
public class SocketStreamException extends Exception {
	private final int errorCode;

	public SocketStreamException(int errorCode) {
		super(describe(errorCode));
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	private static String describe(int errorCode) {
		switch (errorCode) {
		case 0:
			return "Cannot connect";
		case 1:
			return "Bad message";
		case 2:
			return "Connection lost";
		default:
			return "Socket stream error " + errorCode;
		}
	}
}
