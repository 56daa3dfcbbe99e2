/*
 * Checks that with EmailErrors=YES, Helper.errorMessageLogged shows a DlgErrorReported, and that
 * its "Send report" button mails the error to ErrorReportAddress, from LocalEmailAddress, through
 * the GreenMail server on port 3025. The logging call runs on its own thread because it does not
 * return until the dialog is closed. Meanwhile the test thread finds the windows and presses their
 * buttons on the event thread.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.Helper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/** Helper.errorMessageLogged with EmailErrors=YES: the error dialog e-mails the error report. */
@Timeout(60)
class MailErrorReportTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	@TempDir
	static Path dir;

	/**
	 * Polls up to 100 times at 100 ms, about 10 s, for the first showing window that the predicate
	 * accepts, and fails if none appears.
	 */
	static Window showing(Predicate<Window> which) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && which.test(w)) {
					return w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no such window showing");
	}

	/**
	 * A depth-first search for a button whose text is exactly text; returns null when none is
	 * found.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			AbstractButton b = child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
					? (AbstractButton) child : child instanceof Container ? button((Container) child, text) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	void errorIsEmailedToTheReportAddress() throws Exception {
		Path ini = dir.resolve("errors.ini");
		Files.writeString(ini, "[COMMON]\nEmailErrors=YES\nErrorReportAddress=errors@localhost\n"
				+ "LocalEmailAddress=app@localhost\nMailHostName=127.0.0.1\nMailPortNumber=3025\n");
		Configuration.create(ini.toString());

		Thread caller = new Thread(() -> Helper.errorMessageLogged(null,
				new IllegalStateException("Stock level below zero"), "Stock update failed"));
		caller.start();
		Window dlg = showing(w -> w instanceof DlgErrorReported);
		SwingUtilities.invokeLater(() -> button(dlg, "Send report").doClick());

		// one mail, to the report address and as blind copy to the operator
		assertTrue(smtp.waitForIncomingEmail(10000, 1));
		// GreenMail keeps one copy per recipient, so the single mail shows up twice.
		assertEquals(2, smtp.getReceivedMessages().length);
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("errors@localhost", m.getHeader("To", ","));
		assertEquals("app@localhost", m.getHeader("From", ","));
		assertEquals("Error report: Stock update failed", m.getSubject());
		String body = GreenMailUtil.getBody(m);
		// The body holds the message, the exception line and a stack frame from this test class,
		// where the exception was created.
		assertTrue(body.contains("Message: Stock level below zero"), body);
		assertTrue(body.contains("java.lang.IllegalStateException: Stock level below zero"), body);
		assertTrue(body.contains("at ie.galrirel.common.MailErrorReportTest"), body);

		// close the "sent" notice, then the error dialog; errorMessageLogged returns
		Window notice = showing(w -> w != dlg && w instanceof JDialog);
		SwingUtilities.invokeAndWait(notice::dispose);
		SwingUtilities.invokeAndWait(() -> button(dlg, "Close").doClick());
		// The join has a time limit, and the isAlive check then proves errorMessageLogged returned
		// once the dialog closed.
		caller.join(10000);
		assertFalse(caller.isAlive());
	}
}
