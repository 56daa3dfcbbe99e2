package ie.galrirel.license;

/**
 * The licence server refused the request: all licences are held, or the
 * action is not licensed.
 */
public class ClientLicenseRequestRefusedException extends ClientLicenseException {

	public ClientLicenseRequestRefusedException(String message) {
		super(message);
	}
}
