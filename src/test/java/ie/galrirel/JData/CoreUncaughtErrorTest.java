/*
 * Checks the two error paths that DcsFormMain.setupPage installs. An exception thrown on the event
 * thread reaches GlobalUncaughtExceptionHandler and shows a system error dialog. A query on a
 * connection the server has terminated is expected to throw at first; after that, each run on
 * another thread raises a reconnect prompt. Cancel leads to the system error dialog, while OK
 * replaces the static connection, and the DAO tables then work on the new one.
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.common.CoreDialogs;
import ie.galrirel.common.DcsFormMain;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class CoreUncaughtErrorTest {

	/**
	 * The reconnect prompt is modal, so the failing query runs on its own thread while the test
	 * thread answers the dialogs and then joins it.
	 */
	private static Thread failInThread(final Runnable r) {
		Thread t = new Thread(r);
		t.start();
		return t;
	}

	@Test
	void uncaughtErrorIsShownAndDroppedConnectionReconnects() throws Exception {
		DcsFormMain frame = new DcsFormMain();
		frame.setupPage("POSTGRES", "core.log");
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof GlobalUncaughtExceptionHandler);
		ConnectionHandler.setSectionUsernamePassword("POSTGRES", "dcs", "dcs");

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				throw new IllegalStateException("core uncaught");
			}
		});
		JDialog d = CoreDialogs.await("A System Error Has Occured");
		assertTrue(CoreDialogs.message(d).contains("core uncaught"));
		CoreDialogs.press(d, "OK");

		// the server drops this client's connection; a statement prepared before it fails
		Connection old = DBConnection.getConnection();
		// pg_backend_pid gives the server process behind this connection; the statement stays
		// bound to the old connection, so every later run of it hits the dropped link.
		final PreparedStatement ps = old.prepareStatement("select pg_backend_pid()");
		ResultSet rs = Helper.executeQuery(ps);
		rs.next();
		// A separate login is needed to terminate the other session, because the dropped
		// connection cannot end itself.
		Connection admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/dcstest", "dcs", "dcs");
		admin.createStatement().execute("select pg_terminate_backend(" + rs.getInt(1) + ")");
		admin.close();
		Runnable query = () -> Helper.executeQuery(ps);
		// The first execution after the termination is expected to throw straight to the caller,
		// with no prompt.
		assertThrows(RuntimeException.class, query::run, "the server's notice of the drop");

		// declining the reconnect shows the logged error
		Thread t = failInThread(query);
		CoreDialogs.press(CoreDialogs.await("Connection has dropped, Reconnect?"), "Cancel");
		CoreDialogs.press(CoreDialogs.await("A System Error Has Occured"), "OK");
		// Joins with a 15 second bound, so a thread stuck in a dialog cannot hang the test.
		t.join(15000);

		t = failInThread(query);
		CoreDialogs.press(CoreDialogs.await("Connection has dropped, Reconnect?"), "OK");
		t.join(15000);
		// Pressing OK must replace the connection object held by DBConnection, not reuse the
		// dropped one.
		assertNotSame(old, DBConnection.getConnection());
		// the static tables work on the new connection
		ErrorLoggingServiceDAO dao = new ErrorLoggingServiceDAO();
		dao.setMessage("core reconnected");
		dao.save();
		assertEquals("core reconnected", ErrorLoggingServiceDAO.findbyPK(dao.getId()).getMessage());
	}
}
