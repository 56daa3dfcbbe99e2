/*
 * Prints ErrorLogReport copies to the default CUPS-PDF printer and waits for the new PDFs it
 * spools. It covers printing with and without a dialog, with attachments, and for a batch of
 * reports. Dialog buttons are clicked by a helper thread that is registered before the call that
 * blocks on the dialog. FailingJob is a PrinterJob whose print always throws; it checks that a
 * failed print returns false. The reports differ only in row 0's message, so the spooled text
 * shows which job is which.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.example.ErrorLogReport;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3: reports printed on the default printer, CUPS-PDF (scripts/setup-db.sh),
 * which writes each job as a PDF to ~/PDF.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ReportPrintTest {

	/**
	 * Replacing row 0's message lets each printed job be identified by its text.
	 */
	private static DCSReportJfree8 report(Object message) {
		DCSReportJfree8 r = new ErrorLogReport();
		r.setTableModel(ReportTestSupport.model());
		r.getTableModel().setValueAt(message, 0, 2);
		return r;
	}

	@Test
	void printWithoutDialogAndTheAttachments(@TempDir Path dir) throws Exception {
		File first = dir.resolve("first.pdf").toFile();
		File second = dir.resolve("second.pdf").toFile();
		report("first attachment").savePDF(first.getPath());
		report("second attachment").savePDF(second.getPath());
		List<String> before = ReportTestSupport.spooled();
		DCSReportJfree8 r = report("printed without a dialog");
		// The two saved PDFs are printed after the report, giving three jobs in all.
		r.setAttachments(List.of(first, second));
		assertTrue(r.printPDF(false));
		// Waits up to a minute for three new spooled PDFs whose sizes have stopped changing.
		List<File> jobs = ReportTestSupport.printed(before, 3, 60000);
		assertEquals(3, jobs.size());
		String text = "";
		for (File job : jobs) {
			text += ReportTestSupport.pdfText(job);
		}
		assertTrue(text.contains("7 05/03/2024 printed without a dialog") && text.contains("first attachment")
				&& text.contains("second attachment"), text);
	}

	@Test
	void printDialogPrintAndCancel() throws Exception {
		List<String> before = ReportTestSupport.spooled();
		// Registered before the call because printPDF(true, ...) blocks on the modal dialog;
		// Cancel makes the call return false and print nothing.
		ReportTestSupport.click("Cancel");
		assertFalse(report("cancelled").printPDF(true, PrinterJob.getPrinterJob()));
		ReportTestSupport.click("Print");
		assertTrue(report("printed after the dialog").printPDF(true, PrinterJob.getPrinterJob()));
		// Only one new job appears, so the cancelled report was never spooled.
		List<File> jobs = ReportTestSupport.printed(before, 1, 60000);
		assertEquals(1, jobs.size());
		assertTrue(ReportTestSupport.pdfText(jobs.get(0)).contains("printed after the dialog"));
	}

	@Test
	void printSeveralReportsAfterOneDialogOrNone() throws Exception {
		List<String> before = ReportTestSupport.spooled();
		Vector reports = new Vector();
		reports.add(report("first of two"));
		reports.add(report("second of two"));
		Vector cancelled = new Vector();
		cancelled.add(report("cancelled batch"));
		// The cancelled batch prints none of its reports and the confirmed batch prints both, so
		// exactly two new jobs are expected.
		ReportTestSupport.click("Cancel");
		DCSReportJfree8.printPDF(cancelled);
		ReportTestSupport.click("Print");
		DCSReportJfree8.printPDF(reports);
		List<File> jobs = ReportTestSupport.printed(before, 2, 60000);
		assertEquals(2, jobs.size());
		String text = ReportTestSupport.pdfText(jobs.get(0)) + ReportTestSupport.pdfText(jobs.get(1));
		assertTrue(text.contains("first of two") && text.contains("second of two"), text);
	}

	/** A printer job that fails, as a printer out of order does. */
	static class FailingJob extends PrinterJob {
		public void setPrintable(Printable p) {}
		public void setPrintable(Printable p, PageFormat f) {}
		public void setPageable(Pageable p) {}
		public boolean printDialog() { return true; }
		public PageFormat pageDialog(PageFormat f) { return f; }
		public PageFormat defaultPage(PageFormat f) { return f; }
		public PageFormat validatePage(PageFormat f) { return f; }
		/**
		 * Only print fails; printDialog returns true, so the dialog path also reaches print.
		 */
		public void print() throws PrinterException { throw new PrinterException("printer not ready"); }
		public void setCopies(int c) {}
		public int getCopies() { return 1; }
		public String getUserName() { return ""; }
		public void setJobName(String n) {}
		public String getJobName() { return ""; }
		public void cancel() {}
		public boolean isCancelled() { return false; }
	}

	@Test
	void failedPrintIsNotReportedAsPrinted() {
		// With and without the dialog, printPDF returns false when print throws, rather than
		// passing the exception on.
		assertFalse(report("printer fails").printPDF(false, new FailingJob()));
		assertFalse(report("printer fails after the dialog").printPDF(true, new FailingJob()));
	}
}
