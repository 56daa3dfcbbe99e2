/*
 * Turns a DCSTableModel into JFreeReport output: the template named by ls_XML is read as a class
 * resource, parsed once, bound to reportTable and cached in report, and previewPDF, printPDF and
 * savePDF all reuse it. The same table can also be written as delimited text to ls_CSVFileName,
 * either directly or after the save dialog in saveAsCSV. The sendByEmail methods save a
 * timestamped PDF where they need one and open a mail form with the file attached. A static
 * initializer starts JFreeReport once when the class loads, and getConnection keeps one ODBC
 * connection shared by all instances.
 */
package ie.galrirel.common;

import org.jfree.report.JFreeReport;
import org.jfree.report.JFreeReportBoot;
import org.jfree.report.modules.parser.base.ReportGenerator;
import org.jfree.report.modules.gui.base.PreviewFrame;
import org.jfree.report.modules.gui.base.ReportPane;
import org.jfree.report.modules.output.pageable.base.PageableReportProcessor;
import org.jfree.report.modules.output.pageable.pdf.PDFOutputTarget;
import org.jfree.report.modules.gui.base.components.ExceptionDialog;

import ie.galrirel.JData.Helper;
import ie.galrirel.JData.WrappedException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;

import org.jfree.ui.RefineryUtilities;

public class DCSReport 
{
	
	/**
	 * Data bound to the report at the first parse; replacing it later does not rebind a report
	 * that is already cached.
	 */
	protected DCSTableModel reportTable;
	/**
	 * Prefix for the timestamped PDF file name that sendByEmail builds.
	 */
	protected String abbreviation = "DCSREPORT";
	
	/**
	 * Parsed by the first preview, print or save call and then reused, so a later setXMLFile does
	 * not change it.
	 */
	protected JFreeReport report;

	// put .xml file with path e.g. gcse/CouponReport.xml
	protected String ls_XML = "";
	
	// The is for the COUPON MANAGER application
	private static boolean isConnected = false;
	/**
	 * Static, so every DCSReport shares one connection; a failed connect attempt leaves conn as it
	 * was.
	 */
	private static Connection conn;
	private static String iFileName = "";
	/**
	 * Frame opened by the latest previewPDF call.
	 */
	public PreviewFrame frame;
	
	// Default filename for a saved CSV report
	protected String ls_CSVFileName = "CSVREPORT.csv"; 
	
	//************************************************************************************
	public void setTableModel(DCSTableModel dcsTable)
	{
		reportTable = dcsTable;
	}
	
	
	//************************************************************************************
	public DCSTableModel getTableModel()
	{
		return reportTable;
	}
		
	
	//************************************************************************************
	public void setXMLFile(String as_XML)
	{
		ls_XML = as_XML;
	}
	
	//************************************************************************************
	protected void setCSVFile(String as_CSV)
	{
		ls_CSVFileName = as_CSV;
	}
	
	//************************************************************************************
	public void previewPDF()
	{
		// Passes the height first, then the width.
		previewPDF(697,720);	// Default size
	}
	
	//************************************************************************************
	public void previewPDF(int as_height, int as_width)
	{
		
		// Only the first call parses; a missing resource throws RuntimeException naming ls_XML,
		// and a parse failure leaves report null so nothing is shown.
		if (report == null)
		{
			URL in;	
			in = this.getClass().getResource(ls_XML);
			System.out.println("Classloader " + this.getClass().toString());
			if (in == null)
			{
				throw new RuntimeException("In value is null for file " + ls_XML);
			}
			System.out.println("in = " + in + " ls_xml = " + ls_XML);
			report = parseReport(in);
			if (report != null)
				report.setData(reportTable);
		}
		
		
		
		if (report != null)
		{
			try
			{
				// If the preview cannot be built, the method only prints the message and returns.
				frame = new PreviewFrame(report);
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage());
				return;
			}
		
			frame.pack();
			RefineryUtilities.positionFrameRandomly(frame);
			Dimension frameSize = frame.getPreferredSize();
			// The Dimension from getPreferredSize after pack is reused as a holder; both its sides
			// are replaced by the arguments.
			frameSize.height = as_height;
			frameSize.width = as_width;
			frame.setSize(frameSize);
			frame.setVisible(true);
			frame.requestFocus();
			
		}
	}
	
	//************************************************************************************
	public boolean printPDF(boolean showPrintDialog)
	{
		// Stays true unless printing fails or is cancelled; the return value also needs a parsed
		// report, so a failed parse gives false.
		boolean isPrinted = true;
		if (report == null)
		{
			URL in = this.getClass().getResource(ls_XML);
			report = parseReport(in);
			if (report != null)
				report.setData(reportTable);
		}
		
		if (report != null) 
		{
			ReportPane reportPane = null;
			PrinterJob pj = null;
			
			try
			{
				// The ReportPane serves as the Pageable for the printer job.
				reportPane = new ReportPane(report);
			    // Create the a printer job for the ReportPane pageable...
				pj = PrinterJob.getPrinterJob();
			}
			catch (Exception ex)
			{
				System.out.println(ex.getMessage());
				return false;
			}
		    pj.setPageable(reportPane);
		    
		    // With the dialog shown, Cancel returns false without printing; without the dialog,
		    // printing starts at once.
		    if (showPrintDialog)
		    {
			    // If we are printing, put up a print dialog			    	
			    if (pj.printDialog())
				{
			    	// Ok was pressed so initiate the print
					try 
					{
						pj.print(); 
					} 
					catch (PrinterException e){ isPrinted = false; }
				}
			    else
			    {	// Cancel button pressed
			    	isPrinted = false;
			    }
			    
		    }
		    else
		    {
		    	// just print no dialog
		    	try 
				{
					pj.print(); 
				} 
				catch (PrinterException e){ isPrinted = false; }
		    }
		    
		}
		return isPrinted && report != null; 
	}
	
	
	
	//************************************************************************************
	public void savePDF(String fPath)
	{
		if (report == null)
		{
			URL in = this.getClass().getResource(ls_XML);
			System.out.println("in = " + in);
			report = parseReport(in);
			if (report != null)
				report.setData(reportTable);
		}
		
		if (report != null)
		{
			PageFormat pf = report.getPageDefinition().getPageFormat(0);
			// Try-with-resources closes the stream even when processing throws; every failure,
			// including a path that cannot be opened, is rethrown as WrappedException.
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fPath))))
			{
				PDFOutputTarget target = new PDFOutputTarget(out);
				target.setEmbedFonts(true);
				target.configure(report.getReportConfiguration());
				// The target is configured from the report and opened before the processor writes
				// pages to it, and it is closed before the stream.
				target.open();
				PageableReportProcessor proc = new PageableReportProcessor(report);
				proc.setOutputTarget(target);	
				proc.processReport();
				target.close();
			}
			catch (FileNotFoundException e){ throw new WrappedException(e); }
			catch (Exception e){ throw new WrappedException(e); }
		}
	}
	
	//************************************************************************************
	private JFreeReport parseReport(URL templateURL)
	{
		// Returns null after showing an error dialog on any failure, which is why each caller
		// checks report for null before using it.
		JFreeReport result = null;
		ReportGenerator generator = ReportGenerator.getInstance();
	
		try 
		{
			result = generator.parseReport(templateURL);	
		} 
		catch(Exception e) 
		{
			ExceptionDialog.showExceptionDialog("Error on parsing", "Error while parsing " + templateURL, e);
		}
	return result;
	}
	
	
	//************************************************************************************
	public void generateCommaSeparatedReport()
	{
		generateTextReport(",");
	}
	
	//************************************************************************************	
	public void generateDelimitedReport(String as_Delimiter)
	{
		generateTextReport(as_Delimiter);
	}
	
	//************************************************************************************
	private void generateTextReport(String delimiter)
	{
		// An empty file name only logs a message, and a null table writes nothing.
		if (! ls_CSVFileName.equals(""))
		{
			// create a file to hold the csv data
			File csvFile = new File(ls_CSVFileName);
			if (reportTable != null)
			{
				try
				{
					// FileWriter creates the file at ls_CSVFileName or overwrites it.
					PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(csvFile)));
					String cell = "";
					for (int r = 0; r < reportTable.getRowCount(); r++)
					{
						StringBuffer line = new StringBuffer();
						for (int c = 0; c < reportTable.getColumnCount(); c++)
						{
							// Example with ",": a row of String "Ann", Integer 5 and a null String
							// column gives 'Ann',5, followed by a space; only String-typed columns
							// get single quotes, and a null becomes one space in any column.
							if (reportTable.getColumnClass(c) == String.class)
							{
								if (reportTable.getValueAt(r,c) == null)
								{	
									cell = " ";
								}
								else
								{
									cell = "'" + reportTable.getValueAt(r,c).toString() + "'";
								}
							}
							else
							{
								if (reportTable.getValueAt(r,c) == null)
								{	
									cell = " ";
								}									
								else
								{
									cell = reportTable.getValueAt(r,c).toString();
								}
							}
							line.append(cell);
							line.append(delimiter);
						}	
						// drop the trailing delimiter
						line.setLength(line.length() - delimiter.length());
						writer.println(line.toString());	
					}	
					writer.close();

				}
				catch (Exception x)
				{
					System.out.println("ERROR");
					System.out.println(x.getMessage());
					// Logs any write error and rethrows it as WrappedException.
					throw new WrappedException(x);
				}
			}
		}
		else
		{
			System.out.println("DCSReport:generateTextReport (No CSV filename defined)");
		}
		
	}
	
	//************************************************************************************
	// For Coupon Manager use, enter the ini file name to connect to
	public static Connection getConnection(String iniFileName)
	{
		
		// Once a connection exists, the argument is ignored and the cached connection is returned.
		if (isConnected)
		{
			return conn;
		}
		else if (!iniFileName.equals(""))
		{
			iFileName = iniFileName;
			
			// The data source name is the Default key of the DATABASE section in the file named by
			// the CouponManager-IniPath property plus the given file name, with one space as the
			// fallback; it then becomes the jdbc:odbc URL.
			String src = ReadWrite.getPrivateProfileString("DATABASE", "Default", " ", DCSProperties.getStringProperty("CouponManager-IniPath") + iFileName);
			String newUrl = "jdbc:odbc:" + src; 		
			
			try
			{
				// A missing driver class is only logged; the connection attempt still runs.
				Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			}
			catch (Exception e)
			{
				System.out.println("ERROR: failed to load MSAccess JDBC driver.");
			}
			
			try
			{
				// On failure isConnected stays false, so the next call tries again; until then the
				// method returns the previous conn, which is null if none was ever set.
				conn = DriverManager.getConnection(newUrl);
				isConnected = true;
			}
			catch (SQLException err)
			{
				System.out.println("ERROR: failed to connect!");
			}
		}
		else
		{
			System.out.println("ERROR: no ini file specified!");
		}
		return conn;
	}
	
	
	
	//************************************************************************************
	public String getReportAbbreviatedName()
	{
		return abbreviation;
	}
	
	//************************************************************************************
	public void sendByEmail(JDesktopPane desktop)
	{
		// need to save first then open that file into the email
		String filename = DCSUtils.getDateTimeStampFilename(getReportAbbreviatedName(), "pdf");
		// Saves to the file name getDateTimeStampFilename builds from the abbreviation with a pdf
		// extension, then attaches that file.
		savePDF(filename);
		
		// The mail form takes its subject from getReportName and its internal flag from
		// isInternal.
		ifrmMailForm ifrmMail = new ifrmMailForm(Helper.getMasterFrame(), true);//todo send this with desk top
		ifrmMail.setSubject(getReportName());
		ifrmMail.setInternal(isInternal());
		ifrmMail.setAttachment(filename);
		DCSUtils.centreMe(desktop, ifrmMail);
		ifrmMail.show();
		ifrmMail = null;
		
	}
	//************************************************************************************
	public void sendByEmail(JDesktopPane desktop, String as_File)
	{
		// Attaches the given file as it is, without saving a PDF first.
		ifrmMailForm ifrmMail = new ifrmMailForm(Helper.getMasterFrame(), true);
		ifrmMail.setSubject(getReportName());
		ifrmMail.setInternal(isInternal());
		ifrmMail.setAttachment(as_File);
		DCSUtils.centreMe(desktop, ifrmMail);
		ifrmMail.show();
		ifrmMail = null;
		
	}
	
	//************************************************************************************
	public void sendByEmail(JDesktopPane desktop, String[] childReportFileNames)
	{
		// need to save first then open that file into the email
		String filename = DCSUtils.getDateTimeStampFilename(getReportAbbreviatedName(), "pdf");
		savePDF(filename);
		
		ifrmMailForm ifrmMail = new ifrmMailForm(Helper.getMasterFrame(), true);
		ifrmMail.setSubject(getReportName());
		ifrmMail.setInternal(isInternal());
		ifrmMail.setAttachment(filename);
		
		// Calls setAttachment once for each child file after the main PDF.
		for (int i=0; i<childReportFileNames.length; i++)
		{
			ifrmMail.setAttachment(childReportFileNames[i]);
		}
		DCSUtils.centreMe(desktop, ifrmMail);
		ifrmMail.show();
		ifrmMail = null;
		
	}
	
	//************************************************************************************
	public void sendByEmailSpecific(JDesktopPane desktop, String as_To, String as_CC, String as_BC, String as_Subject, String as_Attachment, boolean as_Internal, String as_Body)
	{
		// Sets every field from the arguments instead of getReportName and isInternal, and saves
		// no PDF.
		ifrmMailForm ifrmMail = new ifrmMailForm(Helper.getMasterFrame(), true);
		
		ifrmMail.setTo(as_To);
		ifrmMail.setCC(as_CC);
		ifrmMail.setBC(as_BC);
		ifrmMail.setSubject(as_Subject);
		ifrmMail.setAttachment(as_Attachment);
		ifrmMail.setInternal(as_Internal);
		ifrmMail.setText(as_Body);
		
		DCSUtils.centreMe(desktop, ifrmMail);
		ifrmMail.show();
		ifrmMail = null;
		
	}
	
	//************************************************************************************
	public String getReportName()
	{
		// Default subject for the mail forms opened by the sendByEmail methods.
		return "Report Name Undefined";
	}

	//************************************************************************************
	// Is this file to be used inside of the company only
	public boolean isInternal()
	{
		// Default internal flag passed to the mail form.
		return true;
	}

	//************************************************************************************
	public void saveAsCSV(Component parent)
	{
		JFileChooser jfc = new JFileChooser();
		// Cancelling leaves ls_CSVFileName unchanged and writes nothing.
		int returnVal = jfc.showSaveDialog(parent);
		
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = jfc.getSelectedFile();
			// The chosen path replaces ls_CSVFileName for later text reports as well.
			this.setCSVFile(file.getPath());
			this.generateCommaSeparatedReport();
		}
	}
	
	//************************************************************************************
	public void saveAsCSV(Component parent, String dialogTitle)
	{
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogTitle(dialogTitle);
		
		int returnVal = jfc.showSaveDialog(parent);
		
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = jfc.getSelectedFile();
			this.setCSVFile(file.getPath());
			this.generateCommaSeparatedReport();
		}
	}
	
	
	
	static
	{
		// Runs once when the class loads, so JFreeReport is started before any template is parsed.
		JFreeReportBoot.getInstance().start();
	}
	
}
