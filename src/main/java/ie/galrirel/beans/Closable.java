package ie.galrirel.beans;

/**
 * A frame told by CloseButton (and OkCancelPanel's Cancel) that it is about to be closed.
 */
public interface Closable {
	void close();
}
