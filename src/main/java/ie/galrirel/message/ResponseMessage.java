package ie.galrirel.message;

/**
 * Server to client, the normal answer: code 1 granted or released,
 * code 2 all licences held.
 */
public class ResponseMessage extends AbstractMessage {
	private static final long serialVersionUID = 1L;

	private final int responseCode;
	private final String messageText;

	public ResponseMessage(int responseCode, String messageText) {
		this.responseCode = responseCode;
		this.messageText = messageText;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getMessageText() {
		return messageText;
	}

	public String toString() {
		return super.toString() + "[" + responseCode + ": " + messageText + "]";
	}
}
