package ie.galrirel.license;

/**
 * A licence could not be granted or released, or the licence server could
 * not be reached or gave a bad answer.
 */
public class ClientLicenseException extends Exception {

	public ClientLicenseException(String message) {
		super(message);
	}
}
