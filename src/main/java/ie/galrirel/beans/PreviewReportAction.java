package ie.galrirel.beans;

import ie.galrirel.common.DCSReportJfree8;

import java.awt.Component;

/**
 * Previews the report (as a PDF opened by the desktop).
 */
public class PreviewReportAction extends ReportAction {

	public PreviewReportAction(Reportable reportable) {
		super(reportable);
		describe("Preview Report", "/toolbarButtonGraphics/general/PrintPreview16.gif", "Print Preview");
	}

	@Override
	protected void run(DCSReportJfree8 report, Component parent) {
		report.previewPDF();
	}
}
