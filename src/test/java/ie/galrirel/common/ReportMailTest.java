/*
 * Mails ErrorLogReport as a PDF to GreenMail in two ways. sendByEmail opens the mail dialog, which
 * a helper thread confirms. sendByEmailSilent sends without any dialog. attachedPdf writes the
 * second message part to a temp file and extracts its text so the assertions can look for the
 * report rows. Files starting with ERRORLOG_ in the DCSUtils file directory are deleted after all
 * tests.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.example.ErrorLogReport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDesktopPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.BodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** Job 5: a report e-mailed as a PDF, through the mail dialog and straight to SMTP (GreenMail, config.ini). */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ReportMailTest {
	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	/**
	 * Created before the tests and cleared of ERRORLOG_ files after them.
	 */
	static final File SPOOL = new File(DCSUtils.getFileDirectory());

	@BeforeAll
	static void operator() {
		DCSJavaMail.setFromEmail("sender@localhost");
		SPOOL.mkdirs();
	}

	@AfterAll
	static void clean() {
		for (File f : SPOOL.listFiles((d, n) -> n.startsWith("ERRORLOG_"))) {
			f.delete();
		}
	}

	private static DCSReportJfree8 report() {
		DCSReportJfree8 r = new ErrorLogReport();
		r.setTableModel(ReportTestSupport.model());
		return r;
	}

	private static String attachedPdf(MimeMessage m) throws Exception {
		BodyPart part = ((MimeMultipart) m.getContent()).getBodyPart(1);
		// The attachment name must be ERRORLOG_ followed by digits and .pdf; the actual name is
		// shown if the check fails.
		assertTrue(part.getFileName().matches("ERRORLOG_\\d+\\.pdf"), part.getFileName());
		File pdf = File.createTempFile("mailed", ".pdf");
		Files.write(pdf.toPath(), part.getInputStream().readAllBytes());
		return ReportTestSupport.pdfText(pdf);
	}

	@Test
	void sendByEmailOpensTheMailDialogWithThePdf() throws Exception {
		DCSReportJfree8 r = report();
		// The address given here becomes the dialog's To, as the header check below shows.
		r.setEmailDefaults("boss@localhost", null);
		JDesktopPane desktop = new JDesktopPane();
		desktop.setSize(800, 600);
		// Registered before sendByEmail because the modal dialog blocks this thread; the helper
		// thread clicks the default button once the dialog shows.
		ReportTestSupport.whenShown(ifrmMailForm.class, f -> true, f -> f.getRootPane().getDefaultButton().doClick());
		assertTrue(r.sendByEmail(desktop));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("Error log", m.getSubject());
		assertEquals("boss@localhost", m.getHeader("To", ","));
		assertTrue(attachedPdf(m).contains("7 05/03/2024 disk full on node seven"));
	}

	@Test
	void sendByEmailSilentMailsThePdf() throws Exception {
		report().sendByEmailSilent("sender@localhost", new String[] {"boss@localhost"}, null, null, null, "The error log", "Errors today");
		// To and the blind copy to the sender
		assertEquals(2, smtp.getReceivedMessages().length);
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("Errors today", m.getSubject());
		assertTrue(attachedPdf(m).contains("8 05/03/2024 printer out of paper"));

		// An empty recipient array is refused before anything is sent, so the count stays at two.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> report().sendByEmailSilent("sender@localhost", new String[0], null, null, null, "", "Nobody"));
		assertEquals("No recipient specified", e.getMessage());
		assertEquals(2, smtp.getReceivedMessages().length);
	}
}
