/*
 * Toolbar action that prints the Reportable's report after the print dialog; ReportAction handles
 * a missing report and shows any error.
 */
package ie.galrirel.beans;

import ie.galrirel.common.DCSReportJfree8;

import java.awt.Component;

/**
 * Prints the report after the print dialog.
 */
public class PrintReportAction extends ReportAction {

	public PrintReportAction(Reportable reportable) {
		super(reportable);
		describe("Print Report", "/toolbarButtonGraphics/general/Print16.gif", "Print");
	}

	@Override
	protected void run(DCSReportJfree8 report, Component parent) {
		report.printPDF(true);
	}
}
