// Stands in for the licence server, which is not part of this code and cannot be had.
// It speaks the client's messages over MessageSocketStream on 127.0.0.1:1234 (the port
// ClientLicenseManager uses) and refuses every request: an action named as licensed has
// all its licences held, any other action is not licensed. It never grants a licence.
package ie.galrirel.license.server;

import ie.galrirel.message.AbstractMessage;
import ie.galrirel.message.ErrorResponseMessage;
import ie.galrirel.message.MessageSocketStream;
import ie.galrirel.message.RequestMessage;
import ie.galrirel.message.ResponseMessage;
import ie.galrirel.util.SocketStreamException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Run with the licensed action names as arguments; start() serves in the background.
 */
public class RefusingLicenseServer implements Runnable {
	private static Logger log = Logger.getLogger("JData");

	private final ServerSocket server;
	private final List<String> licensed;
	private final List<Socket> connections = new ArrayList<Socket>();

	public RefusingLicenseServer(String... licensedActions) throws IOException {
		licensed = Arrays.asList(licensedActions);
		server = new ServerSocket(1234, 50, InetAddress.getByName("127.0.0.1"));
	}

	public void start() {
		Thread t = new Thread(this, "RefusingLicenseServer");
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				synchronized (connections) {
					connections.add(socket);
				}
				Thread t = new Thread(() -> serve(socket), "RefusingLicenseServer " + socket);
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			log.info("Licence stand-in stopped");
		}
	}

	private void serve(Socket socket) {
		try {
			MessageSocketStream s = new MessageSocketStream(socket);
			while (true) {
				AbstractMessage message = s.readMessage();
				AbstractMessage answer;
				if (message instanceof RequestMessage && licensed.contains(((RequestMessage) message).getAction())) {
					answer = new ResponseMessage(2, "All licences in use");
				} else {
					answer = new ErrorResponseMessage(1, "Action not licensed");
				}
				log.info("Licence stand-in: " + message + " -> " + answer);
				s.writeMessage(answer);
			}
		} catch (IOException | SocketStreamException e) {
			log.info("Licence stand-in: connection ended (" + e.getMessage() + ")");
		}
	}

	public void close() throws IOException {
		server.close();
		synchronized (connections) {
			for (Socket socket : connections) {
				socket.close();
			}
		}
	}

	public static void main(String[] args) throws IOException {
		new RefusingLicenseServer(args).run();
	}
}
