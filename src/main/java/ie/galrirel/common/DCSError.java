/*
 * Fixes each error's number and text together in one constant. The numbers are grouped by
 * hundreds: 1xx for transactions, 2xx for row counts and 3xx for mail checks.
 */
package ie.galrirel.common;

/**
 * The fixed error numbers and texts used for {@link DCException}s.
 */
public enum DCSError {
	START_TRANSACTION_ERROR(100, "Could not start the transaction"),
	ROLLBACK_ERROR(101, "Could not roll back the transaction"),
	COMMIT_ERROR(102, "Could not commit the transaction"),
	NO_ROWS_RETURNED_ERROR(200, "No rows returned"),
	MORE_THAN_ONE_RETURNED(201, "More than one row returned"),
	NO_RECIPIENTS(300, "No recipients (To, Cc or Bcc) given for the mail"),
	NO_SENDER_ID(301, "No sender id given for the mail");

	/**
	 * Both fields are set once by the constructor and are read through errorNumber() and
	 * errorText().
	 */
	private final int errorNumber;
	private final String errorText;

	DCSError(int errorNumber, String errorText) {
		this.errorNumber = errorNumber;
		this.errorText = errorText;
	}

	public int errorNumber() {
		return errorNumber;
	}

	public String errorText() {
		return errorText;
	}
}
