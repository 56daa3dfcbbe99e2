package ie.galrirel.message;

/**
 * Client to server: returns one licence held for an action within a catalog,
 * or every one the client holds for them when releaseAll is set.
 */
public class ReleaseMessage extends AbstractMessage {
	private static final long serialVersionUID = 1L;

	private final String catalog;
	private final String action;
	private final boolean releaseAll;

	public ReleaseMessage(String catalog, String action, boolean releaseAll) {
		this.catalog = catalog;
		this.action = action;
		this.releaseAll = releaseAll;
	}

	public String toString() {
		return super.toString() + "[" + catalog + "::" + action + (releaseAll ? ", all" : "") + "]";
	}
}
