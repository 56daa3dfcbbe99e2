/*
 * Checks that Helper.errorMessageLogged both shows a dialog and, for some errors, writes a row to
 * errorloggingservice tagged with the frame's version. Each case posts the call to the event
 * thread, waits for the dialog by title, reads its message, presses OK, then counts the rows
 * stored under the run's version.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.common.ApplicationException;
import ie.galrirel.common.CoreDialogs;
import ie.galrirel.common.DcsFormMain;

import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CoreLoggedErrorTest {

	/**
	 * Counts the rows stored under one application version; the version is unique per run, so the
	 * count starts at zero.
	 */
	private static int rows(String version) throws Exception {
		ResultSet rs = Helper.executeQuery("select count(*) from errorloggingservice where application_version = '" + version + "'");
		rs.next();
		return rs.getInt(1);
	}

	/**
	 * The call is posted with invokeLater so that the modal dialog blocks the event thread, not
	 * the test thread, which then finds the dialog by its title.
	 */
	private static JDialog logged(final Throwable e, String dialogTitle) throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Helper.errorMessageLogged(null, e, "Core title");
			}
		});
		return CoreDialogs.await(dialogTitle);
	}

	@Test
	void errorIsLoggedWithVersionAndShown() throws Exception {
		// nanoTime keeps rows from earlier runs out of the counts.
		String version = "core-" + System.nanoTime();
		DcsFormMain frame = new DcsFormMain();
		frame.setVersion(version);
		frame.setupPage("POSTGRES", "core.log");

		JDialog d = logged(new IllegalStateException("core failure"), "Core title");
		assertTrue(CoreDialogs.message(d).contains("core failure"), CoreDialogs.message(d));
		CoreDialogs.press(d, "OK");
		assertEquals(1, rows(version));

		// An ApplicationException shows its message verbatim under the title "Error!" rather than
		// the title passed in; it still adds a row, which makes 2.
		d = logged(new ApplicationException("Please select a row first!"), "Error!");
		assertEquals("Please select a row first!", CoreDialogs.message(d));
		CoreDialogs.press(d, "OK");
		assertEquals(2, rows(version));

		// The wrapper is unwrapped, so the inner ApplicationException's message is what the dialog
		// shows.
		d = logged(new WrappedException(new ApplicationException("core wrapped")), "Error!");
		assertEquals("core wrapped", CoreDialogs.message(d));
		CoreDialogs.press(d, "OK");
	}
}
