/*
 * Checks the row written to the maillog table for each send, using a PostgreSQL connection opened
 * once from the POSTGRES configuration section and a local GreenMail server. mail builds a minimal
 * message with one To address, and logRows selects the log columns by subject. Each test puts
 * System.nanoTime into its subject, because rows stay in the table between runs and only this
 * run's row may match.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.DBConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

/** The mail log (DCSMailLog, table maillog) on PostgreSQL, with config.ini's POSTGRES section and mail settings. */
class MailLogTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	@TempDir
	static Path dir;

	@BeforeAll
	static void connect() {
		// Must run before any test, because logRows queries through the shared connection this
		// call opens.
		DBConnection.newConnection("POSTGRES");
		DCSJavaMail.setFromEmail("sender@localhost");
	}

	static DCSJavaMail mail(String subject) {
		DCSJavaMail mail = new DCSJavaMail();
		mail.setFrom("sender@localhost");
		mail.setSenderID("sender@localhost");
		mail.addTo("to@localhost");
		mail.setSubject(subject);
		mail.setText("log me");
		return mail;
	}

	static ResultSet logRows(String subject) throws Exception {
		PreparedStatement ps = DBConnection.getConnection().prepareStatement(
				"select sender_id, to_address, cc_address, bcc_address, attachments, timestamp_sent from maillog where subject = ?");
		ps.setString(1, subject);
		return ps.executeQuery();
	}

	@Test
	void eachMailWritesOneLogRow() throws Exception {
		String subject = "maillog " + System.nanoTime();
		// Two file names of 150 characters each give a joined list of 150 + 2 + 150 + 2 = 304
		// characters, and the assertion below expects only the first 254 of them.
		String a = "a".repeat(150), b = "b".repeat(150);
		DCSJavaMail mail = mail(subject);
		mail.addCc("cc@localhost");
		mail.addAttachment(Files.writeString(dir.resolve(a), "1").toString());
		mail.addAttachment(Files.writeString(dir.resolve(b), "2").toString());
		mail.sendMail();

		ResultSet rs = logRows(subject);
		assertTrue(rs.next());
		assertEquals("sender@localhost", rs.getString("sender_id"));
		// Each address column lists its addresses, each one followed by "; ". The Bcc column holds
		// the blind copy to the sender address.
		assertEquals("to@localhost; ", rs.getString("to_address"));
		assertEquals("cc@localhost; ", rs.getString("cc_address"));
		assertEquals("sender@localhost; ", rs.getString("bcc_address"));
		// the attachment list is cut to fit the column
		assertEquals((a + "; " + b + "; ").substring(0, 254), rs.getString("attachments"));
		assertNotNull(rs.getTimestamp("timestamp_sent"));
		assertFalse(rs.next());
		// To, Cc and the blind copy to the sender make three deliveries.
		assertEquals(3, smtp.getReceivedMessages().length);
	}

	@Test
	void failingLogDoesNotStopTheMail() throws Exception {
		// longer than the subject column, so the log insert fails
		String subject = "too long " + System.nanoTime() + " " + "x".repeat(1000);
		// sendMail must return normally even though the log insert for this subject fails.
		mail(subject).sendMail();

		assertEquals(2, smtp.getReceivedMessages().length);
		assertEquals(subject, smtp.getReceivedMessages()[0].getSubject());
		// The mail arrived twice, once for To and once as the blind copy, yet no log row exists
		// for the subject.
		assertFalse(logRows(subject).next());
	}
}
