/*
 * Sends mail through DCSJavaMail to a local GreenMail server and inspects the delivered messages.
 * Before each test, settings writes a fresh ini file and makes it the current Configuration. The
 * tests cover the multipart layout, refusals for missing recipients, sender ID or operator
 * address, non-ASCII text and HTML parts, malformed input, and an OAuth send whose token a log
 * appender replaces after the first attempt fails. The expected received-message counts include a
 * blind copy to the sender address.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.*;

import ie.galrirel.JData.Configuration;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** DCSJavaMail against a real SMTP server (GreenMail on 127.0.0.1:3025). */
class MailSendTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	@TempDir
	static Path dir;

	/** Own settings, made the current Configuration; DCSJavaMail reads host and port from it when loaded. */
	static void settings(String extra) throws Exception {
		// The same file is overwritten on every call, so a second call inside a test replaces the
		// earlier settings completely.
		Path ini = dir.resolve("mail.ini");
		Files.writeString(ini, "[COMMON]\nMailHostName=127.0.0.1\nMailPortNumber=3025\n" + extra);
		Configuration.create(ini.toString());
		// Setting the static from-address back to null means a later settings call without
		// LocalEmailAddress leaves no operator address, as the last check of
		// refusesMailWithoutRecipientsOrSender requires.
		DCSJavaMail.setFromEmail(null);
	}

	@BeforeEach
	void setUp() throws Exception {
		// Every test starts with the operator address set to sender@localhost.
		settings("LocalEmailAddress=sender@localhost\n");
	}

	@Test
	void sendsTextCopiesAndAttachment() throws Exception {
		Path file = Files.writeString(dir.resolve("invoice.txt"), "attached text");
		DCSJavaMail mail = new DCSJavaMail();
		mail.setFrom("sender@localhost");
		mail.setSenderID("sender@localhost");
		// A comma-separated string adds two To recipients in one call.
		mail.addTo("to1@localhost,to2@localhost");
		mail.addCc("cc@localhost");
		mail.addBcc("bcc@localhost");
		mail.setSubject("Invoice 42");
		mail.setText("Please find the invoice attached.");
		mail.addAttachment(file.toString());
		mail.sendMail();

		// two To, one Cc, one Bcc and the blind copy to the sender
		assertEquals(5, smtp.getReceivedMessages().length);
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("Invoice 42", m.getSubject());
		assertEquals("sender@localhost", m.getHeader("From", ","));
		assertEquals("to1@localhost, to2@localhost", m.getHeader("To", ","));
		assertEquals("cc@localhost", m.getHeader("Cc", ","));
		// Bcc recipients receive the mail only as envelope recipients, and no Bcc header stays in
		// the delivered message.
		assertNull(m.getHeader("Bcc"));
		for (String bcc : new String[] {"bcc@localhost", "sender@localhost"}) {
			// findReceivedMessages filters by the receiving user, so each blind recipient is shown
			// to have received exactly one copy.
			assertEquals(1, smtp.findReceivedMessages(u -> u.getEmail().equals(bcc), x -> true).count());
		}
		MimeMultipart parts = (MimeMultipart) m.getContent();
		assertEquals("Please find the invoice attached.", parts.getBodyPart(0).getContent());
		assertEquals("invoice.txt", parts.getBodyPart(1).getFileName());
		assertEquals("attached text", new String(parts.getBodyPart(1).getInputStream().readAllBytes()));
	}

	@Test
	void refusesMailWithoutRecipientsOrSender() throws Exception {
		settings("LocalEmailAddress=sender@localhost\nDisableBlindCopy=YES\n");
		DCSJavaMail noTo = new DCSJavaMail();
		noTo.setFrom("sender@localhost");
		noTo.setSenderID("sender@localhost");
		ApplicationException e = assertThrows(ApplicationException.class, noTo::sendMail);
		// The error message begins with the NO_RECIPIENTS error number followed by a space.
		assertTrue(e.getMessage().startsWith(DCSJavaMailError.NO_RECIPIENTS.errorNumber() + " "));

		DCSJavaMail noSender = new DCSJavaMail();
		noSender.setFrom("sender@localhost");
		noSender.addTo("to1@localhost");
		// Without setSenderID the send fails with a RuntimeException whose cause is a
		// DCSJavaMailError.
		RuntimeException r = assertThrows(RuntimeException.class, noSender::sendMail);
		assertInstanceOf(DCSJavaMailError.class, r.getCause());

		// the blind copy to the sender needs the operator's address
		settings("");
		DCSJavaMail noFrom = new DCSJavaMail();
		noFrom.setSenderID("sender@localhost");
		noFrom.addTo("to1@localhost");
		e = assertThrows(ApplicationException.class, noFrom::sendMail);
		assertEquals("Please set up your operator's email address!", e.getMessage());
		// None of the three refused attempts delivered anything.
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	void nonAsciiTextAndWhatCannotBeSent() throws Exception {
		DCSJavaMail mail = new DCSJavaMail();
		mail.setFrom("sender@localhost");
		mail.setSenderID("sender@localhost");
		mail.addTo("to1@localhost");
		// The non-ASCII subject, text and HTML exercise the transfer encoding chosen for each
		// part.
		mail.setSubject("Grüße");
		mail.setText("Grüße aus Dublin, 5 €");
		mail.setTextHtml("<p>Café</p>");
		mail.embedHTMLFile(Files.writeString(dir.resolve("page.html"), "<p>Crème, 5 €</p>").toString());
		mail.sendMail();
		MimeMultipart parts = (MimeMultipart) smtp.getReceivedMessages()[0].getContent();
		// The plain text, the HTML text and the embedded file each contain non-ASCII characters,
		// so none of the three parts may be sent as 7bit.
		for (int i = 0; i < 3; i++) {
			assertNotEquals("7bit", ((MimeBodyPart) parts.getBodyPart(i)).getEncoding());
		}
		assertEquals("Grüße aus Dublin, 5 €", parts.getBodyPart(0).getContent());
		assertEquals("<p>Café</p>", parts.getBodyPart(1).getContent());
		// The embedded file's content is compared after trim, so whitespace around it in the
		// received part does not matter.
		assertEquals("<p>Crème, 5 €</p>", ((String) parts.getBodyPart(2).getContent()).trim());

		// a missing HTML file and an address that cannot be parsed are refused, not left out
		DCSJavaMail next = new DCSJavaMail();
		assertThrows(RuntimeException.class, () -> next.embedHTMLFile(dir.resolve("missing.html").toString()));
		next.addTo("to1@localhost");
		// The first address was accepted, but a semicolon-separated list fails to parse and
		// throws.
		assertThrows(RuntimeException.class, () -> next.addTo("to2@localhost;to3@localhost"));
	}

	@Test
	void oauthResendKeepsTheCopiesBlind() throws Exception {
		// GreenMail accepts only "fresh token" for this user, so the first attempt, made with the
		// expired token, is refused.
		smtp.setUser("oauth@localhost", "oauth@localhost", "fresh token");
		Properties p = System.getProperties();
		// These system properties make the mail session authenticate with XOAUTH2 using the
		// expired token.
		Map<String, String> oauth = Map.of("mail.smtp.auth", "true", "mail.smtp.auth.mechanisms", "XOAUTH2",
				"mail.smtp.user", "oauth@localhost", "mail.smtp.oauth.token", "expired token");
		// the token is renewed once the first attempt is refused
		AppenderSkeleton renew = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				// Reacts to the failure message logged on the JData logger and sets the token that
				// the second attempt will use.
				if (String.valueOf(e.getMessage()).startsWith("Mail Message exception")) {
					System.setProperty("mail.smtp.oauth.token", "fresh token");
				}
			}
			public void close() {}
			public boolean requiresLayout() {
				return false;
			}
		};
		// The properties are added here and removed in finally, so no OAuth setting remains for
		// later tests.
		p.putAll(oauth);
		Logger.getLogger("JData").addAppender(renew);
		try {
			DCSJavaMail mail = new DCSJavaMail();
			mail.setFrom("sender@localhost");
			mail.setSenderID("sender@localhost");
			mail.addTo("to1@localhost");
			mail.addCc("cc@localhost");
			mail.addBcc("bcc@localhost");
			mail.setSubject("Renewed");
			mail.setText("sent on the second attempt");
			mail.sendMail();
		} finally {
			Logger.getLogger("JData").removeAppender(renew);
			p.keySet().removeAll(oauth.keySet());
		}
		// The refused first attempt delivered nothing; the second attempt delivered four copies,
		// for To, Cc, Bcc and the blind copy to the sender.
		assertEquals(4, smtp.getReceivedMessages().length);
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("to1@localhost", m.getHeader("To", ","));
		assertEquals("cc@localhost", m.getHeader("Cc", ","));
		// The resent message still carries no Bcc header.
		assertNull(m.getHeader("Bcc"));
	}
}
