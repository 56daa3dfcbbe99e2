package ie.galrirel.beans;

import ie.galrirel.common.DCSReportJfree8;

/**
 * A frame or panel that has a report behind it, for the report toolbar (PanelReportIcons).
 */
public interface Reportable {
	/**
	 * The report with its table model and report definition set, or null when there is nothing to report.
	 */
	DCSReportJfree8 getReport();
}
