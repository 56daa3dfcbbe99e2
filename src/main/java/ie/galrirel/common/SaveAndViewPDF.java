/*
 * Writes a report to a file in a fixed spool folder and opens it. The constructor writes a PDF,
 * and saveAndViewSpreadsheet writes a spreadsheet.
 */
package ie.galrirel.common;

import ie.galrirel.Util;

import java.io.File;
import java.util.Date;

import net.sf.jasperreports.engine.JasperPrint;

public class SaveAndViewPDF
{
	private static final String _TEMP_FOLDER = "C:\\dcs-java\\spooler\\";
	/*
	 Save the given report as a PDF and open it.
	 */
	public SaveAndViewPDF(DCSReportJfree8 rep)
	{
		// The file name is the current time in milliseconds plus the extension.
		String tempFilename = _TEMP_FOLDER + new Date().getTime() + ".pdf";
		rep.savePDF(tempFilename);
		Util.open(new File(tempFilename));
	}

	public SaveAndViewPDF(){
		
	}
	
	public void saveAndViewSpreadsheet(DCSReportJfree8 rep, JasperPrint jp)
	{
		String tempFilename = _TEMP_FOLDER + new Date().getTime() + ".xls";
		rep.saveSpreadsheet(tempFilename, jp);
		Util.open(new File(tempFilename));
	}
	
}
