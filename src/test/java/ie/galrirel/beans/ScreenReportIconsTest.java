/*
 * Drives the four buttons of a PanelReportIcons in a visible frame against a one-row error-log
 * report, and follows each output to where it lands. CSV goes to the file picked in the file
 * chooser, print goes to the PDF folder in the user's home, preview goes to a viewer script that
 * records the path it was given, and e-mail goes to a local GreenMail SMTP server. settings runs
 * once to write the viewer and config, while show and hide build and dispose the frame around each
 * test on the event thread. The unique MARK text in the report row is what every output is
 * searched for.
 */
package ie.galrirel.beans;

import static ie.galrirel.common.ScreenDialogs.answer;
import static ie.galrirel.common.ScreenDialogs.edt;
import static ie.galrirel.common.ScreenDialogs.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.Helper;
import ie.galrirel.common.DCSJavaMail;
import ie.galrirel.common.DCSReportJfree8;
import ie.galrirel.common.DCSUtils;
import ie.galrirel.common.DcsFormMain;
import ie.galrirel.example.ErrorLogReport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** The report toolbar on a Reportable: printing goes to CUPS-PDF (scripts/setup-db.sh), mail to GreenMail. */
@Timeout(value = 180, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ScreenReportIconsTest {

	@RegisterExtension
	static GreenMailExtension smtp = new GreenMailExtension(new ServerSetup(3025, "127.0.0.1", "smtp"));

	/**
	 * Shared by the whole class; it holds the viewer script, seen.txt, the copied config and the
	 * CSV file.
	 */
	@TempDir
	static Path dir;

	/**
	 * nanoTime makes the text differ from run to run, so only output produced by this run can
	 * match.
	 */
	private static final String MARK = "toolbar row " + System.nanoTime();
	/**
	 * Printed PDFs are found by comparing this folder's listing before and after the print.
	 */
	private static final File PRINTED = new File(System.getProperty("user.home"), "PDF");
	private JFrame frame;
	private PanelReportIcons bar;

	/** The viewer that "opens" previewed PDFs writes their name to seen.txt. */
	@BeforeAll
	static void settings() throws Exception {
		// The script writes its first argument to seen.tmp and then renames it to seen.txt, so
		// seen.txt only appears once it is complete, and the polling test never reads it half
		// written.
		Path viewer = dir.resolve("viewer.sh");
		Files.writeString(viewer, "#!/bin/sh\nprintf '%s\\n' \"$1\" > " + dir.resolve("seen.tmp") + " && mv " + dir.resolve("seen.tmp") + " " + dir.resolve("seen.txt") + "\n");
		viewer.toFile().setExecutable(true);
		// The project's config.ini is copied with FileOpener_pdf appended, pointing PDF opening at
		// the script, and the project file itself is left unchanged.
		Path ini = Files.writeString(dir.resolve("config.ini"), Files.readString(Path.of("config.ini")) + "\nFileOpener_pdf=" + viewer + "\n");
		Configuration.create(ini.toString());
		DCSJavaMail.setFromEmail("sender@localhost");
		DcsFormMain.setupDirectories();	// the spool folder the e-mailed PDF goes to
	}

	/**
	 * A fresh report is built on each call, because the toolbar takes it from a supplier.
	 * Overriding getColumnClass gives the columns the types Integer, Date and String; otherwise
	 * DefaultTableModel would report Object for all of them.
	 */
	private static DCSReportJfree8 report() {
		DCSReportJfree8 r = new ErrorLogReport();
		r.setTableModel(new DefaultTableModel(new Object[][] { { 1, new Date(), MARK } }, new Object[] { "id", "date_created", "message" }) {
			public Class getColumnClass(int c) {
				return new Class[] { Integer.class, Date.class, String.class }[c];
			}
		});
		return r;
	}

	@BeforeEach
	void show() throws Exception {
		edt(() -> {
			frame = new JFrame("toolbar");
			bar = new PanelReportIcons();
			frame.add(bar);
			frame.setSize(300, 100);
			frame.setVisible(true);
			Helper.setMasterFrame(frame);
			bar.setReportSource(ScreenReportIconsTest::report);
		});
	}

	@AfterEach
	void hide() throws Exception {
		edt(() -> frame.dispose());
	}

	private static String pdfText(File f) throws Exception {
		try (PDDocument d = Loader.loadPDF(f)) {
			return new PDFTextStripper().getText(d);
		}
	}

	/**
	 * Polls up to 600 times at 100 ms, about 60 s, until the supplier returns a file. It then
	 * waits one more second so the file can finish being written, and returns the supplier's value
	 * again, which is null if time ran out.
	 */
	private static File waitFor(java.util.function.Supplier<File> found) throws Exception {
		for (int i = 0; i < 600 && found.get() == null; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		return found.get();
	}

	@Test
	void buttonsShowTheirIconsAndRunTheSourcesReport() throws Exception {
		assertEquals(List.of("Print", "Print Preview", "E-mail", "Create CSV"), List.of(bar.getBtnPrint().getToolTipText(),
				bar.getBtnPreview().getToolTipText(), bar.getBtnEMail().getToolTipText(), bar.getBtnCreateCSV().getToolTipText()));
		for (javax.swing.JButton b : List.of(bar.getBtnPrint(), bar.getBtnPreview(), bar.getBtnEMail(), bar.getBtnCreateCSV())) {
			assertNotNull(b.getIcon());
		}

		// CSV: into the file chosen in the file chooser
		File csv = dir.resolve("rows.csv").toFile();
		// The chooser is answered from its own thread because the click that opens it is still
		// running on the event thread. The thread looks for up to 300 × 100 ms, about 30 s, for a
		// showing window that contains a JFileChooser, then sets the file and approves it on the
		// event thread.
		new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				for (java.awt.Window w : java.awt.Window.getWindows()) {
					JFileChooser fc = w.isShowing() ? ie.galrirel.common.ScreenDialogs.find(w, JFileChooser.class) : null;
					if (fc != null) {
						SwingUtilities.invokeLater(() -> {
							fc.setSelectedFile(csv);
							fc.approveSelection();
						});
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}).start();
		edt(() -> bar.getBtnCreateCSV().doClick());
		assertTrue(Files.readString(csv.toPath()).contains(MARK));

		// print: after the print dialog, on the default printer
		List<String> before = PRINTED.exists() ? Arrays.asList(PRINTED.list()) : List.of();
		CompletableFuture<String> dialog = answer("Print");
		edt(() -> bar.getBtnPrint().doClick());
		get(dialog);
		// The first .pdf that was not in the earlier listing is the new print.
		File printed = waitFor(() -> {
			String[] now = PRINTED.list();
			for (String n : now == null ? new String[0] : now) {
				if (!before.contains(n) && n.endsWith(".pdf")) {
					return new File(PRINTED, n);
				}
			}
			return null;
		});
		assertTrue(pdfText(printed).contains(MARK));
		printed.delete();

		// preview: a PDF opened with the viewer
		edt(() -> bar.getBtnPreview().doClick());
		// seen.txt holds the path of the PDF the preview opened.
		File seen = waitFor(() -> dir.resolve("seen.txt").toFile().exists() ? dir.resolve("seen.txt").toFile() : null);
		File previewed = new File(Files.readString(seen.toPath()).trim());
		assertTrue(pdfText(previewed).contains(MARK));
		previewed.delete();

		// e-mail: the mail dialog with the defaults and the report as a PDF attachment
		bar.setEmailDefaults("boss@localhost", "Error log today");
		CompletableFuture<String> mail = answer("Send");
		edt(() -> bar.getBtnEMail().doClick());
		assertEquals("Send Mail", get(mail));
		MimeMessage m = smtp.getReceivedMessages()[0];
		assertEquals("Error log today", m.getSubject());
		assertEquals("boss@localhost", m.getHeader("To", ","));
		// Body part 1 is the attachment, and its name has the form ERRORLOG_….pdf. The copy with
		// the same name in DCSUtils.getFileDirectory is removed afterwards.
		String attached = ((MimeMultipart) m.getContent()).getBodyPart(1).getFileName();
		assertTrue(attached.startsWith("ERRORLOG_") && attached.endsWith(".pdf"), attached);
		new File(DCSUtils.getFileDirectory(), attached).delete();
	}

	@Test
	void withNoReportItSaysSoAndReportErrorsAreShown() throws Exception {
		// A source that returns null gives the "Nothing to report" message instead of a report.
		bar.setReportSource(() -> null);
		CompletableFuture<String> shown = answer("OK");
		edt(() -> bar.getBtnPreview().doClick());
		assertEquals("Nothing to report", get(shown));

		bar.setReportSource(() -> {
			DCSReportJfree8 r = report();
			// A report XML path that does not exist is reported with that path in the error text.
			r.setXMLFile("/no/such/report.xml");
			return r;
		});
		shown = answer("OK");
		edt(() -> bar.getBtnPrint().doClick());
		assertTrue(get(shown).contains("Report XML not found [/no/such/report.xml]"));
	}
}
