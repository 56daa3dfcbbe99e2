package ie.galrirel.message;

import java.io.Serializable;

/**
 * A message of the licence protocol, sent whole (Java serialisation) over a
 * MessageSocketStream.
 */
public abstract class AbstractMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String toString() {
		return getClass().getSimpleName();
	}
}
