package ie.galrirel.beans;

import ie.galrirel.common.DCSReportJfree8;

import java.awt.Component;

/**
 * Saves the report's table as a CSV file the user chooses.
 */
public class CVSReportAction extends ReportAction {

	public CVSReportAction(Reportable reportable) {
		super(reportable);
		describe("Create CSV", "/toolbarButtonGraphics/general/SaveAs16.gif", "Create CSV");
	}

	@Override
	protected void run(DCSReportJfree8 report, Component parent) {
		report.saveAsCSV(parent);
	}
}
