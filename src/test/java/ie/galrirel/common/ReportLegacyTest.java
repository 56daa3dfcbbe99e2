/*
 * Builds the older DCSReport from the shared fixture rows and report XML. It checks the preview
 * frame, printing to the CUPS-PDF spool, saving a PDF, and a CSV save to a folder that does not
 * exist. report returns a fresh report over the same two rows for each use.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.JData.WrappedException;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jfree.report.modules.gui.base.ReportPane;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: the older DCSReport previews, prints and saves the same report definition. */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ReportLegacyTest {
	@TempDir
	Path dir;

	/**
	 * Fills the project's table model row by row from the shared fixtures, then points the report
	 * at the bundled XML definition.
	 */
	private static DCSReport report() {
		DCSTableModel m = new DCSTableModel(ReportTestSupport.COLUMNS, ReportTestSupport.CLASSES);
		for (Object[] row : ReportTestSupport.ROWS) {
			m.addDataRow(row);
		}
		DCSReport r = new DCSReport();
		r.setTableModel(m);
		r.setXMLFile(ReportTestSupport.XML);
		return r;
	}

	@Test
	void previewInItsPreviewFrame() throws Exception {
		DCSReport r = report();
		// The preview runs on the EDT, and the frame it opens is then reached through the report's
		// frame field.
		SwingUtilities.invokeAndWait(() -> r.previewPDF(500, 400));
		try {
			ReportPane pane = r.frame.getBase().getReportPane();
			// Pagination finishes some time after the frame appears, so this polls up to 300 times
			// at 100 ms, about thirty seconds.
			for (int i = 0; i < 300 && !pane.isPaginated(); i++) {
				Thread.sleep(100);
			}
			assertTrue(r.frame.isShowing());
			// The asserted width is the second argument that was passed to previewPDF.
			assertEquals(400, r.frame.getWidth());
			assertEquals(1, pane.getNumberOfPages());
			assertEquals(1, pane.getPageNumber());
		} finally {
			// Disposed in finally, so a failed assertion does not leave the frame open for later
			// tests.
			SwingUtilities.invokeAndWait(() -> r.frame.dispose());
		}
	}

	@Test
	void printAndSavePdf() throws Exception {
		// The spool listing taken before printing lets printed pick out only this test's new job.
		List<String> before = ReportTestSupport.spooled();
		assertTrue(report().printPDF(false));
		List<File> jobs = ReportTestSupport.printed(before, 1, 60000);
		assertEquals(1, jobs.size());
		assertTrue(ReportTestSupport.pdfText(jobs.get(0)).contains("7 05/03/2024 disk full on node seven"));

		File pdf = dir.resolve("legacy.pdf").toFile();
		report().savePDF(pdf.getPath());
		assertTrue(ReportTestSupport.pdfText(pdf).contains("8 05/03/2024 printer out of paper"));

		// a CSV save into a folder that does not exist fails, not quietly
		DCSReport r = report();
		r.setCSVFile(dir.resolve("no/such.csv").toString());
		assertThrows(WrappedException.class, r::generateCommaSeparatedReport);
	}
}
