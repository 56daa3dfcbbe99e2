package ie.galrirel.JData;

/**
 * A row looked up by its key was not found (or not found exactly once).
 */
public class JDataNotFoundException extends JDataRuntimeException {
	public JDataNotFoundException(String message) {
		super(message);
	}
}
