package ie.galrirel.message;

/**
 * Client to server: asks for one licence for an action within a catalog.
 */
public class RequestMessage extends AbstractMessage {
	private static final long serialVersionUID = 1L;

	private final String catalog;
	private final String action;

	public RequestMessage(String catalog, String action) {
		this.catalog = catalog;
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public String toString() {
		return super.toString() + "[" + catalog + "::" + action + "]";
	}
}
