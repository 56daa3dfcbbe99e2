/*
 * Drives the modal mail dialog from the test thread against a local GreenMail SMTP server, then
 * checks what the server received. open builds and fills the dialog on the EDT, shows it with
 * invokeLater and polls until it is visible. send clicks the dialog's default button on the EDT
 * and waits for the click to finish. The operator address is set once before all tests, and the
 * message counts include the blind copy sent to it.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.Helper;
import ie.galrirel.JData.WrappedException;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.AddressException;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** The modal mail dialog, opened as the report classes open it and driven through the EDT. */
@Timeout(60)
class MailFormTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	@TempDir
	static Path dir;

	@BeforeAll
	static void operator() {
		// Set once for the whole class; every expected message count adds one blind copy to this
		// address.
		DCSJavaMail.setFromEmail("sender@localhost");
	}

	@SuppressWarnings("deprecation")
	static ifrmMailForm open(String to, String subject, String attachment) throws Exception {
		// A one-element array lets the lambda running on the EDT hand the new dialog back to this
		// thread, since a plain local variable cannot be assigned inside the lambda.
		ifrmMailForm[] form = new ifrmMailForm[1];
		SwingUtilities.invokeAndWait(() -> {
			form[0] = new ifrmMailForm(Helper.getMasterFrame(), true);
			form[0].setTo(to);
			form[0].setSubject(subject);
			form[0].setAttachment(attachment);
		});
		// invokeLater, not invokeAndWait: show on a modal dialog does not return until the dialog
		// closes, so waiting for it would block this thread.
		SwingUtilities.invokeLater(() -> form[0].show());
		// Polls up to 100 times at 100 ms, about ten seconds, for the dialog to appear before
		// asserting that it is showing.
		for (int i = 0; i < 100 && !form[0].isShowing(); i++) {
			Thread.sleep(100);
		}
		assertTrue(form[0].isShowing());
		return form[0];
	}

	static void send(ifrmMailForm form) throws Exception {
		// invokeAndWait runs the click on the EDT and waits for it, so an exception thrown by the
		// button's action reaches this thread wrapped in an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> form.getRootPane().getDefaultButton().doClick());
	}

	@Test
	void sendDeliversTheMail() throws Exception {
		Path pdf = Files.writeString(dir.resolve("report.pdf"), "%PDF-1.4");
		ifrmMailForm form = open("to@localhost", "Monthly report", pdf.toString());
		send(form);

		// After a successful send the dialog reports the mail as sent and has closed itself.
		assertTrue(form.getMailSent());
		assertFalse(form.isShowing());
		// To and the blind copy to the operator
		assertEquals(2, smtp.getReceivedMessages().length);
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("Monthly report", m.getSubject());
		assertEquals("sender@localhost", m.getHeader("From", ","));
		assertEquals("to@localhost", m.getHeader("To", ","));
		// Part 0 holds the body text and part 1 the attachment, named after the file rather than
		// its full path.
		assertEquals("report.pdf", ((MimeMultipart) m.getContent()).getBodyPart(1).getFileName());
	}

	@Test
	void refusesAnEmptyToThenSendsTheBodyOnce() throws Exception {
		Path pdf = Files.writeString(dir.resolve("retry.pdf"), "%PDF-1.4");
		ifrmMailForm form = open("", "Nobody", pdf.toString());
		SwingUtilities.invokeAndWait(() -> form.setText("the body"));
		// The refused click surfaces as InvocationTargetException; its cause is the project's
		// WrappedException, whose base is the AddressException that carries the message.
		InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> send(form));
		AddressException base = (AddressException) ((WrappedException) e.getCause()).getBase();
		assertEquals("You must specify who to send the mail to", base.getMessage());
		assertFalse(form.getMailSent());
		// A refused send leaves the dialog open and delivers nothing, so the user can correct the
		// fields and try again.
		assertTrue(form.isShowing());
		assertEquals(0, smtp.getReceivedMessages().length);

		// a malformed Cc refuses the mail after the To addresses were taken
		SwingUtilities.invokeAndWait(() -> {
			form.setTo("a@localhost,b@localhost");
			form.setCC("nobody");
		});
		assertThrows(InvocationTargetException.class, () -> send(form));
		// Clearing the malformed Cc lets the third attempt go through.
		SwingUtilities.invokeAndWait(() -> form.setCC(""));
		send(form);
		assertTrue(form.getMailSent());
		// one mail: a, b and the blind copy to the operator
		assertEquals(3, smtp.getReceivedMessages().length);
		// The two comma-separated addresses come back as a single To header with a comma and a
		// space between them.
		assertEquals("a@localhost, b@localhost", smtp.getReceivedMessages()[0].getHeader("To", ","));
		MimeMultipart parts = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
		// Exactly two parts, so the two refused attempts did not add the body a second time.
		assertEquals(2, parts.getCount());
		assertEquals("the body", parts.getBodyPart(0).getContent());
		assertEquals("retry.pdf", parts.getBodyPart(1).getFileName());
	}
}
