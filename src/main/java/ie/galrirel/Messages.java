package ie.galrirel;

import ie.galrirel.JData.Helper;

/**
 * Messages shown to the user over the master frame.
 */
public class Messages {

	private Messages() {
	}

	/**
	 * Shows an error message box.
	 */
	public static void error(String message) {
		Helper.msgBoxE(Helper.getMasterFrame(), message, "Error!");
	}
}
