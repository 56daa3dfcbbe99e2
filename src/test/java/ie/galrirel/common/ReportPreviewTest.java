/*
 * Checks two things: previewing a report saves a PDF and starts the program named by
 * FileOpener_pdf in freshly written settings, and Util.open fails when that setting is empty. The
 * viewer is a shell script that writes its first argument to a file. The test waits for that file
 * and reads the PDF path from it.
 */
package ie.galrirel.common;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ie.galrirel.JData.Configuration;
import ie.galrirel.Util;
import ie.galrirel.example.ErrorLogReport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: a report previewed as a PDF opened with the viewer the settings name. */
public class ReportPreviewTest {
	@TempDir
	Path dir;

	private void settings(String opener) throws Exception {
		Path ini = dir.resolve("preview.ini");
		Files.writeString(ini, "[COMMON]\nreportPrefix=\nAlternativePdfViewer=YES\nFileOpener_pdf=" + opener + "\n");
		Configuration.create(ini.toString());
	}

	@Test
	void previewOpensTheSavedPdfInTheViewer() throws Exception {
		Path seen = dir.resolve("seen.txt");
		// a space in the viewer's path: the program and the file go as separate arguments
		Path viewer = Files.createDirectory(dir.resolve("my viewer")).resolve("viewer.sh");
		// The script writes to a .tmp file and then renames it, so the poll below never reads a
		// half-written path.
		Files.writeString(viewer, "#!/bin/sh\nprintf '%s\\n' \"$1\" > " + seen + ".tmp && mv " + seen + ".tmp " + seen + "\n");
		viewer.toFile().setExecutable(true);
		settings(viewer.toString());
		ErrorLogReport r = new ErrorLogReport();
		r.setTableModel(ReportTestSupport.model());
		r.previewPDF();
		// The viewer runs as a separate process, so this polls up to 300 times at 100 ms, about
		// thirty seconds.
		for (int i = 0; i < 300 && !Files.exists(seen); i++) {
			Thread.sleep(100);
		}
		File pdf = new File(Files.readString(seen).trim());
		try {
			assertTrue(pdf.getName().endsWith(".pdf"), pdf.getPath());
			assertTrue(ReportTestSupport.pdfText(pdf).contains("8 05/03/2024 printer out of paper"));
		} finally {
			// Deleted in finally, whether or not the assertions pass.
			pdf.delete();
		}
	}

	@Test
	void noViewerSetIsReported() throws Exception {
		settings("");
		File pdf = dir.resolve("empty.pdf").toFile();
		// With FileOpener_pdf empty, open throws rather than returning quietly.
		RuntimeException e = assertThrows(RuntimeException.class, () -> Util.open(pdf));
		assertTrue(e.getMessage().startsWith("Cannot Display PDF file"), e.getMessage());
	}
}
