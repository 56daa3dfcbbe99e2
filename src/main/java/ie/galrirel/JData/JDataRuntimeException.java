/*
 * Unchecked exception of the data layer, made with a message alone or with a message and its
 * cause.
 */
package ie.galrirel.JData;

/**
 * The data layer's unchecked error.
 */
public class JDataRuntimeException extends RuntimeException {
	public JDataRuntimeException(String message) {
		super(message);
	}

	public JDataRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
