package ie.galrirel.license;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LicenseDisabledTest {

	@Test
	void disabledManagerAsksNoServer() throws Exception {
		// nothing listens on port 1234: contacting a server would throw
		ClientLicenseManager manager = ClientLicenseManager.getInstance();
		// enable() is never called here, so each call must give null without contacting a server.
		assertNull(manager.requestLicense("ORDERS"));
		assertNull(manager.useLicense());
		assertNull(manager.peek());
	}
}
