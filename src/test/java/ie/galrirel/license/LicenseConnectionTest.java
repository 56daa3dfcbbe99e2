package ie.galrirel.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ie.galrirel.message.MessageSocketStream;
import ie.galrirel.message.ResponseMessage;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LicenseConnectionTest {

	@BeforeAll
	static void enable() {
		// Enabled once for every test in the class.
		ClientLicenseManager.enable();
	}

	@Test
	void noServerIsAnErrorContactingIt() {
		// This relies on nothing listening where the client connects; the other test closes its
		// server socket when it ends.
		ClientLicenseException e = assertThrows(ClientLicenseException.class, () -> ClientLicenseManager.getInstance().requestLicense("ORDERS"));
		assertEquals("Error contacting server", e.getMessage());
	}

	@Test
	void droppedConnectionIsRetriedOnceOnANewOne() throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try (ServerSocket ss = new ServerSocket(1234, 50, InetAddress.getByName("127.0.0.1"))) {
			Future<MessageSocketStream> second = executor.submit(() -> {
				MessageSocketStream first = new MessageSocketStream(ss.accept());
				first.readMessage();
				// The first connection closes after the request without a reply, which must make
				// the client retry.
				first.close();
				MessageSocketStream s = new MessageSocketStream(ss.accept());
				s.readMessage();
				// A response with code 2 must reach the caller as a refusal, not as a connection
				// error.
				s.writeMessage(new ResponseMessage(2, "All licences in use"));
				return s;
			});
			assertThrows(ClientLicenseRequestRefusedException.class, () -> ClientLicenseManager.getInstance().requestLicense("ORDERS"));
			// Getting the result proves a second connection was accepted; it waits 5 s at most.
			second.get(5, TimeUnit.SECONDS).close();
		} finally {
			executor.shutdownNow();
		}
	}
}
