/*
 * Wraps a socket in object streams and exchanges AbstractMessage objects over it; any failed read
 * or write closes the socket and is reported as a SocketStreamException, except serialisation
 * errors on write, which are rethrown unchanged.
 */
package ie.galrirel.message;

import ie.galrirel.util.SocketStreamException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.net.Socket;

/**
 * Sends and receives whole messages (Java serialisation) over a socket. A
 * lost connection is a SocketStreamException with code 2, a bad message one
 * with code 1; after any failure the stream is closed.
 */
public class MessageSocketStream {
	private final Socket socket;
	private final ObjectOutputStream out;
	private final ObjectInputStream in;
	private boolean closed = false;

	public MessageSocketStream(Socket socket) throws IOException {
		this.socket = socket;
		// Our stream header is written and flushed first because the ObjectInputStream constructor
		// blocks until it reads the peer's header; otherwise both ends could wait on each other.
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	public void writeMessage(AbstractMessage message) throws IOException, SocketStreamException {
		try {
			out.writeObject(message);
			out.flush();
		} catch (ObjectStreamException e) {
			drop();
			throw e;
		} catch (IOException e) {
			drop();
			throw new SocketStreamException(2);
		}
	}

	public AbstractMessage readMessage() throws IOException, SocketStreamException {
		Object message;
		try {
			message = in.readObject();
		} catch (ObjectStreamException | ClassNotFoundException e) {
			drop();
			throw new SocketStreamException(1);
		} catch (IOException e) {
			drop();
			throw new SocketStreamException(2);
		}
		// Any other object, including null, counts as a bad message.
		if (!(message instanceof AbstractMessage)) {
			drop();
			throw new SocketStreamException(1);
		}
		return (AbstractMessage) message;
	}

	public boolean isClosed() {
		// Also true when the socket was closed elsewhere, but not when only the peer has
		// disconnected.
		return closed || socket.isClosed();
	}

	public void close() throws IOException {
		closed = true;
		socket.close();
	}

	private void drop() {
		try {
			close();
		} catch (IOException e) {
		}
	}
}
