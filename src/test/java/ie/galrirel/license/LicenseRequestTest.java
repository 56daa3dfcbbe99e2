package ie.galrirel.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ie.galrirel.license.server.RefusingLicenseServer;

import org.junit.jupiter.api.Test;

class LicenseRequestTest {

	@Test
	void refusedRequestsLeaveNothingOnTheStack() throws Exception {
		ClientLicenseManager.enable();
		ClientLicenseManager manager = ClientLicenseManager.getInstance();
		// ORDERS is named as licensed, so it is refused as all in use; PAYROLL is refused as
		// unlicensed.
		RefusingLicenseServer server = new RefusingLicenseServer("ORDERS");
		server.start();
		try {
			// both refusals come over the one connection the client keeps
			ClientLicenseException held = assertThrows(ClientLicenseRequestRefusedException.class, () -> manager.requestLicense("ORDERS"));
			assertEquals("All licenses in use", held.getMessage());
			ClientLicenseException unlicensed = assertThrows(ClientLicenseRequestRefusedException.class, () -> manager.requestLicense("PAYROLL"));
			assertEquals("No licence for action", unlicensed.getMessage());
		} finally {
			// Closing in finally frees port 1234 even when an assertion fails.
			server.close();
		}
		// Refusals must push nothing onto the stack.
		assertNull(manager.peek());
		assertNull(manager.useLicense());
	}
}
