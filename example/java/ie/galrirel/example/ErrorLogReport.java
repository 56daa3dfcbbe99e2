package ie.galrirel.example;

import ie.galrirel.common.DCSReportJfree8;

/**
 * The example's report: lists error log rows (columns id, date_created, message)
 * of the table model it is given with ErrorLogReport.xml.
 */
public class ErrorLogReport extends DCSReportJfree8 {

	public ErrorLogReport() {
		reportDesc = "Error log";
		abbreviation = "ERRORLOG";
		setXMLFile("ErrorLogReport.xml");
	}
}
