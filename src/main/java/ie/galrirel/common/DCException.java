/*
 * Holds an error number and text from construction plus optional context (class, method, original
 * error) filled in afterwards through setters. getMessage joins whatever is set into one line. For
 * example, number 200, text "No rows returned", class "Orders" and method "load" give "Error 200:
 * No rows returned [Orders.load]". getCause prefers the stored original exception over any cause
 * given to the superclass.
 */
package ie.galrirel.common;

/**
 * A checked database/application error carrying an error number and text, the
 * original (e.g. SQL) error and the class and method where it was raised.
 */
public class DCException extends Exception {

	private int errorNumber;
	private String errorText;
	private String methodName;
	private String className;
	private String originalDescription;
	private int originalErrorNumber;
	private Throwable originalException;

	public DCException(int errorNumber, String errorText) {
		super(errorText);
		this.errorNumber = errorNumber;
		this.errorText = errorText;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setOriginalDescription(String originalDescription) {
		this.originalDescription = originalDescription;
	}

	/**
	 * @return the description of the original error, "" when unset
	 */
	public String getOriginalDescription() {
		return originalDescription == null ? "" : originalDescription;
	}

	public void setOriginalErrorNumber(int originalErrorNumber) {
		this.originalErrorNumber = originalErrorNumber;
	}

	public void setOriginalException(Throwable originalException) {
		this.originalException = originalException;
	}

	/**
	 * The original exception is never passed to super, so overriding getCause lets stack traces
	 * and logging show it as the cause.
	 */
	public Throwable getCause() {
		return originalException != null ? originalException : super.getCause();
	}

	public String getMessage() {
		StringBuffer sb = new StringBuffer();
		sb.append("Error ").append(errorNumber).append(": ").append(errorText);
		// The bracket part appears when either name is set. With only the method "load" it reads "
		// [.load]"; with only the class "Orders" it reads " [Orders]".
		if (className != null || methodName != null) {
			sb.append(" [").append(className == null ? "" : className);
			sb.append(methodName == null ? "" : "." + methodName).append("]");
		}
		// The original number is printed only with a description and reads 0 if it was never set,
		// e.g. " (0 timeout)".
		if (originalDescription != null) {
			sb.append(" (").append(originalErrorNumber).append(" ").append(originalDescription).append(")");
		}
		return sb.toString();
	}
}
