/*
 * Builds a JFreeReport from an XML template resource and a Swing TableModel, then prints it, saves
 * it as PDF, exports the table as delimited text, or attaches the PDF to an e-mail. setXMLFile
 * picks the template, preferring a variant whose file name carries the configured custom prefix,
 * and notes any print-override template. setReportData parses the template, applies the queued
 * properties and functions, and binds the table. Properties, functions and the table model must be
 * set before setReportData, because only parseReport copies them into the report. printPDF swaps
 * in the override template for the duration of one print and then clears the built report.
 */
package ie.galrirel.common;

import org.jfree.report.EmptyReportException;
import org.jfree.report.JFreeReport;
import org.jfree.report.function.Function;
import org.jfree.report.modules.parser.base.ReportGenerator;
import org.jfree.report.modules.gui.base.ReportPane;
import org.jfree.report.modules.output.pageable.base.OutputTargetException;
import org.jfree.report.modules.output.pageable.base.PageableReportProcessor;
import org.jfree.report.modules.output.pageable.pdf.PDFOutputTarget;
import org.jfree.report.modules.gui.base.components.ExceptionDialog;
import org.jfree.report.JFreeReportBoot;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.ICSVWriter;

import ie.galrirel.JData.Configuration;
import ie.galrirel.JData.Helper;
import ie.galrirel.JData.JDataRuntimeException;
import ie.galrirel.JData.WrappedException;
import ie.galrirel.Messages;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JDesktopPane;
import javax.swing.table.TableModel;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.util.StackableException;

public class DCSReportJfree8
{
    /**
     * Shared by all instances and by the inner Preview and Closer classes.
     */
    private static final Log log = LogFactory.getLog(DCSReportJfree8.class);

    /**
     * Returned by getReportName and used as the default e-mail subject.
     */
    protected String reportDesc = "Report Name";
    protected TableModel reportTable;
    /**
     * Stem of the date-time-stamped PDF file names built by the e-mail methods.
     */
    protected String abbreviation = "DCSREPORT";
    protected HashMap map = new HashMap();
    protected JFreeReport report;
    /**
     * Classpath resource name of the template, resolved against this object's runtime class by
     * setReportData.
     */
    protected String ls_XML = "";
    protected String pdfFileName = "";

    /**
     * Name of a print-override template resource; while it is non-null, printPDF parses it instead
     * of ls_XML.
     */
    private String printOverride = null; 
    /**
     * Holds ls_XML while printOverrideON has replaced it, so printOverrideOFF can put it back.
     */
    private String printOverrideStore = null;
    private static boolean isConnected = false;

    private static String iFileName = "";
    /**
     * Created lazily by addProperty; every entry is copied into the report on each parse.
     */
    private HashMap addedProperties = null;
    
    // Default e-mail recipient and subject
    protected String emailaddress = null;
    protected String emailsubject = null;

    private String jasperReportFilename = null;

    /**
     * Relative target for generateTextReport; an empty string suppresses output with a warning.
     */
    protected String ls_CSVFileName = "CSVREPORT.csv";
    
    /**
     * Passed to every mail form this class opens.
     */
    private boolean internal = true;   

    /**
     * Set by findJasperCustomReport when a .jasper resource sits beside the prefixed template.
     */
    private boolean isJasperCustomExist = false;

    private static final Dimension LANDSCAPE_SIZE = new Dimension(920, 650);
    private static final Dimension PORTRAIT_SIZE = new Dimension(650, 650);
    
    private static final String PRINTOVERIDE_FILE_ENDING = "PRINTOVERRIDE.xml";

    private static String thisCustomPrefix = null;

    /**
     * Pattern for Date columns in text exports: two-digit day, abbreviated month name and
     * four-digit year, separated by slashes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy");

    /**
     * Created lazily by addFunction; parseReport adds each entry to the parsed report as an
     * expression, in list order.
     */
    ArrayList addedFunctions; 
    
    @Override
    protected void finalize() throws Throwable
    {
    	super.finalize();
    	
    	reportTable = null;
    	abbreviation = null;
    	map = null;
    	report = null;
    	if (addedProperties != null)
    	{
    		Iterator i = addedProperties.keySet().iterator();
    		while(i.hasNext())
    		{
    			Object o = i.next();
    			o = null;
    		}
    	}
    	addedProperties = null;
    	
    	log.debug("dcs jfree report finalised");
    }
    
    /**
	 * Reads the custom report prefix from the configuration and caches it.
	 * 
	 * @return String custom prefix
	 */
	public static String getCustomPrefix()
	{
	    // A null result is not cached, so the configuration lookup repeats until it returns a
	    // value.
	    if (thisCustomPrefix == null)
		{
		    thisCustomPrefix = Configuration.get("reportPrefix");
		}
	    return thisCustomPrefix;
	}

	public boolean isJasperUsed()
    {
        return isJasperCustomExist;
    }

    public void setJasperUsed(boolean value)
    {
        isJasperCustomExist = value;
    }

    /**
     * Also rebinds an already built report, so new table data reaches it without re-parsing.
     */
    public void setTableModel(TableModel dcsTable)
    {
        reportTable = dcsTable;
        if (report != null)
            report.setData(dcsTable);
    }
    
    public void setMap(HashMap aMap)
    {
        map = aMap;
    }

    /**
     * The logo resource is resolved relative to this object's class, and the image only reaches
     * the report at its next parse.
     */
    public void setLogo(String logoFile)
    {
        URL imageURL = this.getClass().getResource(logoFile);
        Image image = Toolkit.getDefaultToolkit().createImage(imageURL);
        addProperty("logo",image);
    }

    /**
     * Writes directly into the built report, so setReportData must have run first; use addProperty
     * to queue a value before parsing.
     */
    public void setProperty(String key,Object obj)
    {
        report.setProperty(key,obj);
        report.setPropertyMarked(key,true);
    }

    public final void setEmailDefaults(String address,String subject)
    {
        emailaddress = address;
        emailsubject = subject;
    }
    
    public final void setToAddress(String address)
    {
        emailaddress = address;
    }
    
    protected HashMap getPropertyMap()
    {
        return addedProperties;
    }

    /**
     * A second call with the same key replaces the earlier value.
     */
    public final void addProperty(String key,Object obj)
    {
        if (addedProperties == null)
        {
            addedProperties = new HashMap();
        }
        addedProperties.put(key,obj);
    }

    public final void addFunction(Function function)
    {
        if (addedFunctions == null)
        {
            addedFunctions = new ArrayList();
        }
        addedFunctions.add(function);
    }
    
    /**
     * Removes only the first matching entry, and does nothing when no function was ever added.
     */
    public final void removeFunction(Function function)
    {
        if (addedFunctions == null)
        {
            return;
        }
        addedFunctions.remove(function);
    }
    
    /**
     * Merges the entries into the queued properties, where an existing key takes the new value; a
     * null argument still creates the empty map.
     */
    public final void addProperty(HashMap extraProperties)
    {
        if (addedProperties == null)
        {
            addedProperties = new HashMap();
        }
        if (extraProperties == null)
        {
            return;
        }
        else
        {
            Iterator it = extraProperties.keySet().iterator();
            while(it.hasNext())
            {
                Object obj = it.next();
                addedProperties.put(obj,extraProperties.get(obj));
            }
        }
    }

    public HashMap getAddedProperties()
    {
        return addedProperties;
    }

    public TableModel getTableModel()
    {
        return reportTable;
    }

    /**
     * Splits the path at its last slash and inserts the custom prefix before the file name. For
     * example, "/rep/inv.xml" with prefix "X_" becomes "/rep/X_inv.xml".
     */
    private boolean usesCustomXML(String original)
    {
        int loc = original.lastIndexOf("/");
        String xmlClassPath = "";
        String xmlFile = null;		
        if (loc >= 0)
        {
            xmlClassPath = original.substring(0,loc+1);
            xmlFile = original.substring(loc+1,original.length());
        }
        else
            xmlFile = original;

        String customXML = xmlClassPath + getCustomPrefix() + xmlFile;
        
        // A .jasper sibling of the prefixed name wins: the method returns true without assigning
        // ls_XML, so setXMLFile keeps the previous template name.
        findJasperCustomReport(customXML);
        if (isJasperUsed())
        {
            return true;
        }

        URL in = this.getClass().getResource(customXML);
        if (in == null)
        {
        	// With an empty prefix the custom name equals the original, so a missing file is not
        	// worth a warning.
        	if (!getCustomPrefix().equals(""))
        	{
        		log.warn("Failed to find XML file ["+customXML+"]");
        	}
            return false;
        }
        // On success the prefixed name becomes the active template.
        ls_XML = customXML;
        return true;		
    }
    
    private void findJasperCustomReport(String xmlFile)
    {
        // Replaces everything after the last dot with "jasper", for example "/rep/X_inv.xml"
        // becomes "/rep/X_inv.jasper". A name without a dot gives just "jasper".
        String jasperFilename = xmlFile;
        
        int position = xmlFile.lastIndexOf(".");
        jasperFilename = jasperFilename.substring(0,position + 1) + "jasper";
        
        URL in = this.getClass().getResource(jasperFilename);
        if (in == null)
        {
            setJasperUsed(false);
        }
        else
        {
            setJasperUsed(true);
            setJasperReportFilename(jasperFilename);
        }
    }
    
    /**
     * Checks only the prefixed variant of the name, not the plain name, using the same split as
     * usesCustomXML.
     */
    public boolean xmlFileExists(String filename)
    {
        int loc = filename.lastIndexOf("/");
        String xmlClassPath = "";
        String xmlFile = null;              
        if (loc >= 0)
        {
            xmlClassPath = filename.substring(0,loc+1);
            xmlFile = filename.substring(loc+1,filename.length());
        }
        else
            xmlFile = filename;

        String customXML = xmlClassPath + getCustomPrefix() + xmlFile;
        URL in = this.getClass().getResource(customXML);
        if (in == null)
        {
            return false;
        }
        return true;
    }   
    
    /**
     * Order matters: the custom-template choice sets ls_XML first, and setPrintOverrideXML then
     * derives the override name from that result.
     */
    public void setXMLFile(String as_XML)
    {
        if(!usesCustomXML(as_XML))	
        {
            ls_XML = as_XML;
        }
        setPrintOverrideXML();
    }

    public void setJasperReportFilename(String filename)
    {
        jasperReportFilename = filename;
    }

    public String getJasperReportFilename()
    {
        return jasperReportFilename;
    }

    public String getXMLFile()
    {
        return ls_XML;
    }

    public void setPDFFileName(String fileName)
    {
        pdfFileName = fileName;
    }

    public String getPDFFileName()
    {
        return pdfFileName;
    }

    protected void setCSVFile(String as_CSV)
    {
        ls_CSVFileName = as_CSV;
    }

    /**
     * Height and width of 700 are the defaults forwarded to previewPDFDialog.
     */
    public void previewPDF()
    {
        previewPDFDialog(700, 700);
    }

    public void previewPDF(int as_height, int as_width)
    {
        previewPDFDialog(as_height, as_width);
    }

    public void previewPDFDialog()
    {
        previewPDFDialog(700, 700);
    }

    public void saveSpreadsheet(String filename, JasperPrint print)
    {
        throw new UnsupportedOperationException("Only supported in Jasper Reports");
    }


    /**
     * This class is used to launch saving and viewing of a PDF from a background thread
     */
	public class Preview extends SwingWorker
	{
		private int height;
		private int width;
		private DCSReportJfree8 reportToView = null;
		
		/**
		 * With this constructor reportToView stays null, so construct rebuilds the enclosing
		 * report's data instead of handing a report on.
		 */
		public Preview(int height, int width)
		{
			this.height = height;
			this.width = width;
		}
		
		public Preview(DCSReportJfree8 report)
		{
			reportToView = report;
		}
		
		/**
		 * SaveAndViewPDF receives the report in its constructor; the returned value is always
		 * null.
		 */
		public Object construct()
		{
			if (reportToView == null)
				setReportData();

			if (reportToView != null)
			{
				SaveAndViewPDF savePdf = new SaveAndViewPDF(reportToView);
			}
			
			return null;
		}
		
		public void finished()
		{
		}
		
	}
	
	/**
     * Hides the dialog when it is closed and refreshes the master frame if it is maximised.
     */

    public class Closer extends WindowAdapter
    {
        private Dialog d = null;

        public Closer(Dialog d)
        {
            this.d = d;
        }

        public void windowClosing(WindowEvent e)
        {
            //Hide the dialog
        	log.debug("closing dialog");
            d.setVisible(false);
            
            // Hiding and re-showing the maximised master frame makes it repaint after the dialog
            // goes away.
            if(Helper.getMasterFrame().getExtendedState() == Frame.MAXIMIZED_BOTH)
            {
                Helper.getMasterFrame().setVisible(false);
                Helper.getMasterFrame().setVisible(true);
            }
        }
    }
    
    /**
     * Parses the template and binds the data before the worker starts, so a missing template
     * throws here rather than inside the worker.
     */
    public void previewPDFDialog(int as_height, int as_width)
    {
    	setReportData();
    	new Preview(this).start();
    }

    public boolean printPDF(boolean showPrintDialog, int printLogo)
    {
    	return printPDF(showPrintDialog);
    }

    public boolean printPDF(boolean showPrintDialog, PrinterJob pj, int printLogo)
    {
    	return printPDF(showPrintDialog, pj);
    }
    
    
  public boolean printPDF(boolean showPrintDialog)
  {
  	return printPDF(showPrintDialog, (PrinterJob)null);
  }

    public boolean printPDF(boolean showPrintDialog, PrinterJob pj)
    {
        boolean isPrinted = true;
        // The override template must be in place before setReportData below parses, so the
        // printout uses it.
        if(printOverride!=null)
        {
            printOverrideON();
        }   

        try
        {
	        ReportPane reportPane = null;
	
	        // Always re-parses, so properties and functions added since the last build take
	        // effect; a missing template resource throws, after the finally block restores ls_XML.
	        setReportData();
	
	        // A null report means parseReport failed and has already shown its error dialog.
	        if(report==null)	{ isPrinted = false; }
	        else
	        {		  			  		
	            try
		        {	                
	            	reportPane = new ReportPane(report);
		            if(pj == null)
		            {
		                pj = PrinterJob.getPrinterJob();
		            }
	            }
		        catch (Exception ex)
		        {
	                log.error(ex.getMessage(), ex);
	                // Returning here still runs the finally block, so the override template is
	                // switched off.
	                return false;
		        }
	            pj.setPageable(reportPane);
	            // isPrinted turns false on a cancelled dialog or a PrinterException. Attachments
	            // are sent to the same print service only when the main job succeeded.
	            if (showPrintDialog) 
	            {
	                if(pj.printDialog())
	                {
	                    try
			            {
	                    	pj.print();
			            }
			            catch (PrinterException e) { isPrinted = false; }
	                }
	            	else
	            	{
	            	    isPrinted = false;
	            	}
	            }
	            else
	            {		               
			        try
			        {
			        	pj.print();
			        }
			        catch (PrinterException e) { isPrinted = false; }
	            }
                if (isPrinted)
                {
                    printAttachments(pj.getPrintService());
                }
	        }
        } //try
        finally
        {
	        // Restores the normal template and clears the report, so the next save or print parses
	        // the normal template again.
	        if(printOverride!=null)
	        {
	            printOverrideOFF();
	        }   
        }
        
        return isPrinted;
    }
    
    /**
     * Shows one print dialog, for the first report only, and reuses that job and printer for every
     * later report. Cancelling returns before anything prints; any failure aborts the remaining
     * reports as a RuntimeException.
     */
    public static void printPDF(Vector aReports)
    {
        ReportPane reportPane;
        PrinterJob pj = null;
        try
        {
            DCSReportJfree8 thisReport;
            for (Iterator it = aReports.iterator(); it.hasNext();) 
            {
                thisReport = (DCSReportJfree8) it.next();
                
                // Only unbuilt reports are parsed here; an already built report prints as it
                // stands.
                if(thisReport.report==null)	{thisReport.setReportData();}
                reportPane = new ReportPane(thisReport.report);			
                if (pj == null)
                {
                    pj = PrinterJob.getPrinterJob();
                    if (!pj.printDialog())
                        return;
                }
                pj.setPageable(reportPane);
                pj.print();
            }
        }
        catch (Exception exc)
        {
            throw new RuntimeException("Error Printing Multiple Reports", exc);
        }
    }


    public void savePDF(String fPath, int printLogo)
    {
    	savePDF(fPath);
    }

  public void savePDF(String fPath)
  {
      // Builds the report only if it is missing, so an earlier build is reused, including its
      // bound data.
      if(report==null)
      {
          setReportData();
      }
      if(report==null)
      {
      }
      else 
	  {    
	      PageFormat pf = report.getPageDefinition().getPageFormat(0);
          
	      // The file is created before processing starts, so it exists even when the report turns
	      // out to be empty. The try-with-resources block closes the stream after target.close.
	      try (OutputStream out = new BufferedOutputStream(new FileOutputStream(new File(fPath))))
	      {
	          PDFOutputTarget target = new PDFOutputTarget(out);
	          target.setEmbedFonts(true);	           
		    	
	          // The target must be configured from the report and opened before the processor
	          // writes pages to it.
	          target.configure(report.getReportConfiguration()); 		           
	          target.open();	           
	          PageableReportProcessor proc = new PageableReportProcessor(report);	           
	          proc.setOutputTarget(target);	            
	          proc.processReport(); 		           
	          target.close();    
	      }
	      catch (OutputTargetException ex)       
	      {       
	          throw new WrappedException(ex);
	      }
	      catch(IOException err)
	      {
	          throw new WrappedException(err);
	      }
	      catch (EmptyReportException ere)
	      {
              // An empty report is reported to the user and not rethrown, so callers such as
              // sendByEmail carry on.
              Helper.msgBoxE(Helper.getMasterFrame(), "This report is empty.", "Report Empty"); 
	      }
	      catch (StackableException ex)
	      {
	          throw new WrappedException(ex);
	      }
      }//else
  }

  /**
   * Copies each queued property into the parsed report as a marked property, then adds each queued
   * function as an expression. Property keys are cast to String, so the map must use String keys.
   */
  private JFreeReport parseReport(URL templateURL)
	  {
          JFreeReport result = null;
          ReportGenerator generator = ReportGenerator.getInstance();
          try
          {	
              result = generator.parseReport(templateURL);
              if (addedProperties!=null)
              {
                  Iterator it = addedProperties.keySet().iterator();
                  while(it.hasNext())
                  {
                      String key = (String)it.next();
                      Object obj = addedProperties.get(key);
                      result.setProperty(key,obj);
                      result.setPropertyMarked(key,true);
                  }
              }
              if (addedFunctions!=null)
              {
                  for (int i = 0; i < addedFunctions.size(); i++)
                  {
                      Function currentFunction = (Function)addedFunctions.get(i);
                      result.addExpression(currentFunction);
                  }
              }
          }
          catch (Exception e)
          {
              ExceptionDialog.showExceptionDialog("Error on parsing","Error while parsing "+ templateURL,e);
          }
          return result;
	  }

    public void generateCommaSeparatedReport()
    {
        generateTextReport(",");
    }

    public void generateDelimitedReport(String as_Delimiter)
    {
        generateTextReport(as_Delimiter);
    }


    // Writes the table model to ls_CSVFileName, using the first character of the delimiter as separator
    private void generateTextReport(String delimiter)
	  {
        if(ls_CSVFileName.equals("") == false)
        {
    	    if (reportTable != null)
    	    {
    	        try
    	        {
                    char seperator = ','; // default to comma
                    if (delimiter != null)
                    {
                        // Only the first character is used, for example "\t;" gives a tab. A null
                        // delimiter keeps the comma, and an empty string makes charAt throw.
                        seperator = delimiter.charAt(0);
                    }
    		        ICSVWriter csvWriter = new CSVWriterBuilder(new FileWriter(ls_CSVFileName))
    				        .withSeparator(seperator).build();
    	    		
    		        // csv header row
    		        String[] csvrow;
    		        csvrow = new String[reportTable.getColumnCount()];
    		        for (int y = 0; y < reportTable.getColumnCount(); y++)
    		        {
    			        csvrow[y] = reportTable.getColumnName(y);
    		        }
    		        csvWriter.writeNext(csvrow);	

    		        for (int r = 0; r < reportTable.getRowCount(); r++)
    		        {
    			        csvrow = new String[reportTable.getColumnCount()];
    			        for (int c = 0; c < reportTable.getColumnCount(); c++)
    			        {
    			            // The choice is based on the declared column class, not on the cell
    			            // value.
    			            if (reportTable.getColumnClass(c) == String.class)
    			            {
    			                if (reportTable.getValueAt(r,c) == null)
    			                {
    			                    csvrow[c] = "";
    			                }
    			                else
    			                {
    			                	csvrow[c] = reportTable.getValueAt(r,c).toString();
    			                }
    				        }
    				        else if (reportTable.getColumnClass(c) == java.util.Date.class)
    				        {
    				            if (reportTable.getValueAt(r,c) == null)
    				            {
    				                csvrow[c] = "";
    				            }
    				            else
    				            {
    				            	Object value = reportTable.getValueAt(r,c);
    				            	// A Date column whose cell holds something other than a Date
    				            	// is written as an empty field.
    				            	if (value instanceof java.util.Date)
    				            	{
    				            		csvrow[c] = dateFormat.format((java.util.Date) value);
    				            	}
    				            	else
    				            	{
    				            		csvrow[c] = "";
    				            	}
    				            }
    				        }
    				        else
    				        {
    				            if (reportTable.getValueAt(r,c) == null)
    				            {
    				                csvrow[c] = "";
    				            }
    				            else
    				            {
    				                csvrow[c] = reportTable.getValueAt(r,c).toString();
    				            }
    				        }
    			        }
    			        csvWriter.writeNext(csvrow);
    		        }
    		        csvWriter.close();
    	        }
    	        catch (IOException x)
    	        {
    		        // Every I/O failure, including a missing directory or a locked file, is
    		        // reported with the same message.
    		        throw new ApplicationException("Error creating file! Please ensure the directory you are\n" +
    			        "trying to save this file in already exists and that the\n" +
    			        "file is not in use by another application.");
    	        }
    	    }
        }
        else
        {
        	log.warn("DCSReport:generateTextReport (No CSV filename defined)");
        }
      
	  }

  public String getReportAbbreviatedName()
  {
	  return abbreviation;
  }  

  private List<File> _attachments = null;
  
  public void setAttachments(List<File> attachments)
  {
	  _attachments = attachments;
  }
  
  /**
   * Sends each attachment as a separate PDF print job on the given service. A file that cannot be
   * read or printed is logged and skipped, so the rest still print. A null or empty list does
   * nothing.
   */
  protected void printAttachments(PrintService ps)
  {
	  if (_attachments != null && _attachments.size() != 0)
	  {
		  DocFlavor flavor = DocFlavor.INPUT_STREAM.PDF;
		  PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		  for (File f : _attachments)
		  {
			    try (FileInputStream fis = new FileInputStream(f))
			    {
			      Doc doc = new SimpleDoc(fis, flavor, null);
			      ps.createPrintJob().print(doc, aset);
			    }
			    catch (IOException fe)
			    {
			    	log.error(fe.getLocalizedMessage(), fe);
			    }
			    catch (PrintException e)
			    {
			    	log.error(e.getLocalizedMessage(), e);
			    }
		  }
	  }
  }
    /*
     * Here we save the report to file and attach it to an email. We allow additional attachments ['attachments']
     */
    public boolean sendByEmail(JDesktopPane desktop, List<File> attachments)
    {
        // Saves the report under a fresh date-time-stamped name before opening the mail form, so
        // the attachment always reflects the current data.
        String filename = DCSUtils.getDateTimeStampFilename(getReportAbbreviatedName(),"pdf");
        savePDF(filename);        
        ifrmMailForm ifrmMail = new ifrmMailForm(Helper.getMasterFrame(),true);
        // The defaults from setEmailDefaults or setToAddress are applied only when set; the
        // subject falls back to the report name.
        if(emailaddress!=null)
        {
            ifrmMail.setTo(emailaddress);
        }
        if(emailsubject!=null)
        {
            ifrmMail.setSubject(emailsubject);
        }
        else
        {
            ifrmMail.setSubject(getReportName());
        }
        ifrmMail.setInternal(isInternal());
        ifrmMail.setAttachment(filename);
        if (attachments != null)
        {
        	for (File att : attachments)
        	{
        		ifrmMail.addAttachment(att.getPath());
        	}
        }
        // Without a desktop pane, the form is centred on the application's master frame.
        if (desktop == null)
		{
        	DCSUtils.centreMe(Helper.getMasterFrame(), ifrmMail);
        }
        else
        {
            DCSUtils.centreMe(desktop, ifrmMail);
        }
        ifrmMail.show();
        // Returns whatever the form reports as sent after show returns.
        return ifrmMail.getMailSent();
    }
    
    public boolean sendByEmail(JDesktopPane desktop)
    {
        return sendByEmail(desktop, (List<File>)null);
    }
        
    /**
     * Attaches the given file as is: no PDF is generated and the e-mail defaults are ignored.
     */
    public boolean sendByEmail(JDesktopPane desktop, String as_File)
    {
        ifrmMailForm ifrmMail = new ifrmMailForm(Helper.getMasterFrame(),true);
        ifrmMail.setSubject(getReportName());
        ifrmMail.setInternal(isInternal());
        ifrmMail.setAttachment(as_File);
        DCSUtils.centreMe(desktop, ifrmMail);
        ifrmMail.show();
        return ifrmMail.getMailSent();
     }

    public boolean sendByEmail(JDesktopPane desktop, String[] childReportFileNames)
    {
        String filename = DCSUtils.getDateTimeStampFilename(getReportAbbreviatedName(),"pdf");
        savePDF(filename);        
        ifrmMailForm ifrmMail = new ifrmMailForm(Helper.getMasterFrame(),true);
        ifrmMail.setSubject(getReportName());
        ifrmMail.setInternal(isInternal());
        ifrmMail.setAttachment(filename);
        // Each child file goes through setAttachment after the main PDF; the array must not be
        // null.
        for(int i=0; i<childReportFileNames.length; i++)
        {
            ifrmMail.setAttachment(childReportFileNames[i]);
        }
        DCSUtils.centreMe(desktop, ifrmMail);
        ifrmMail.show();
        return ifrmMail.getMailSent();
    }

    /**
     * Sends without any dialog. The PDF is saved first, so it is written even when the recipient
     * check below throws.
     */
    public void sendByEmailSilent(String fromAddress, String[] toAddresses,
            String[] ccAddresses, String[] bccAdresses, String readReceipt, 
            String text, String subject)
    {
        String filename = DCSUtils.getDateTimeStampFilename(getReportAbbreviatedName(),"pdf");
        savePDF(filename);        
 
        DCSJavaMail mail = new DCSJavaMail();

        try
        {
            mail.setText(text);            
            mail.setSubject(subject);            
            mail.setFrom(fromAddress);
            mail.setSenderID(fromAddress);

            // At least one To entry is required. Null entries in any of the address arrays are
            // skipped.
            if(toAddresses != null && toAddresses.length != 0)
            {                
                for(int i=0; i<toAddresses.length; i++)
                {                    
                    if(toAddresses[i] != null)
                        mail.addTo(toAddresses[i]);
                }
            }
            else
            {
                throw new IllegalArgumentException("No recipient specified");
            }
            
            if(ccAddresses != null)
            {                
                for(int i=0; i<ccAddresses.length; i++)
                {
                    if(ccAddresses[i] != null)
                        mail.addCc(ccAddresses[i]);
                }
            }
            
            if(bccAdresses != null)
            {
                for(int i=0; i<bccAdresses.length; i++)
                {
                    if(bccAdresses[i] != null)
                        mail.addBcc(bccAdresses[i]);
                }
            }
            
            if(readReceipt != null)
            {
                mail.setReadReceipt(readReceipt);
            }
             
            mail.addAttachment(filename);                
            mail.sendMail();
            
        }
        catch(DCException t)
        {
            // Mail failures reach the caller as an unchecked WrappedException.
            throw new WrappedException(t);
        }
    }

    /**
     * Gathers every report in the list into one mail form. The subject and internal flag come from
     * the first report, and each report is saved under its own PDF file name. An empty list opens
     * the form with nothing set.
     */
    public static void saveAndSendPDF(JDesktopPane desktop, Vector invoiceList, String myPath) 
 	{                
         ifrmMailForm myEmail = new ifrmMailForm(Helper.getMasterFrame(),true);            
         DCSReportJfree8 draft;
         String filename;
         boolean firstGo = true;
         Iterator it = invoiceList.iterator();
 
         while(it.hasNext())
         {
             draft = (DCSReportJfree8)it.next();
             
             if(firstGo)
             {
                 myEmail.setSubject(draft.getReportName());
                 myEmail.setInternal(draft.isInternal());
                 firstGo = false;
             }
             
             filename = draft.getPDFFileName();
             draft.savePDF(filename);
             myEmail.setAttachment(filename);                 
         }
         
         DCSUtils.centreMe(desktop, myEmail);
         myEmail.show();        
    }

    public String getReportName()
    {
        return reportDesc;
    }

    public boolean isInternal()
    {
        return internal;
    }
    
    public void setInternal(boolean internal)
    {
        this.internal = internal;
    }

    public void saveAsCSV(java.awt.Component parent)
    {
        javax.swing.JFileChooser        jfc = new javax.swing.JFileChooser();
        CSVFileFilter ff = new CSVFileFilter();
        jfc.setFileFilter(ff);
        jfc.addChoosableFileFilter(ff);        
        int returnVal = jfc.showSaveDialog(parent); 

        if (returnVal == jfc.APPROVE_OPTION)
        {   
            File file = jfc.getSelectedFile();

            // Appends ".csv" only when the path does not already end in "csv", so "sales" becomes
            // "sales.csv" while "mycsv" is kept unchanged.
            if(file.getPath().endsWith("csv") == false)
            {
                setCSVFile(file.getPath() + ".csv");
            }
            else
            {
                setCSVFile(file.getPath());
            }
            
            generateCommaSeparatedReport();
            

        }
    }

    /**
     * Unlike the overload above, the chosen path is used exactly as entered, with no extension
     * added.
     */
    public void saveAsCSV(Component parent, String dialogTitle)
    {
        javax.swing.JFileChooser        jfc = new javax.swing.JFileChooser();
        jfc.setDialogTitle(dialogTitle);		

        CSVFileFilter ff = new CSVFileFilter();		
        jfc.setFileFilter(ff);		
        jfc.addChoosableFileFilter(ff);
        
        int returnVal = jfc.showSaveDialog(parent); 

        if (returnVal == jfc.APPROVE_OPTION)
        {   
            File file = jfc.getSelectedFile();            
            setCSVFile(file.getPath());
            generateCommaSeparatedReport();
        }
    }

    /**
     * This method is used to put the 'tableModel' and XML together.
     */
    public void setReportData()
    {	  
        // A name without a leading slash resolves against the runtime class's package, which may
        // be a subclass's package. A missing resource throws.
        URL in = this.getClass().getResource(ls_XML);
        
        if (in == null)
        	throw new RuntimeException("\nReport XML not found ["+ls_XML+"]\n");
        	
		
        report = parseReport(in); 	
        // A failed parse leaves report null after parseReport's dialog.
        if (report == null)
            return;
        // Without a table model the report is kept but has no data, and the user is told.
        if (reportTable != null) 
            report.setData(reportTable);
        else
        {
            Messages.error("There is nothing in the report!");
        }
    }
    
    public void print() 
    {

    }

    public void print(boolean showDialog, String template) 
    {

    }
    

    /**
     * Needs at least one prior addProperty call, because addedProperties starts as null.
     */
    public void debugProperites()
    {
        log.debug("Properties ["+addedProperties.toString()+"]");
    }
    
    /**
     * The xmlFilename protected variable is inherited by 'children' of this class but there
     * is the possiblity that it is not overwritten by the 'child'. The code below attempts to solve
     * the issue by looking up a print override resource on the classpath.
     */
    private void setPrintOverrideXML()
    {
	if(ls_XML==null)
	{
		return;
	}
	if(ls_XML.trim().length() == 0)
	{
		return;
	}
	if(ls_XML.length() <= 4)
	{
            throw new JDataRuntimeException("XML filename specified is invalid format, too short!");
	}
	
	String ending = ls_XML.substring(ls_XML.length()-4,ls_XML.length());
	if(!ending.toUpperCase().equals(".XML"))
	{
            throw new JDataRuntimeException("XML filename specified is invalid format, not ending in '.xml'");
	}
		
	String filename = ls_XML;
	String filepath = "";
	
        // Splits only on a backslash. "rep\\inv.xml" gives "invPRINTOVERRIDE.xml", whereas
        // "/rep/inv.xml" keeps its slashes and gives "/rep/invPRINTOVERRIDE.xml".
        int index = filename.lastIndexOf("\\");
        if(index>-1)
        {
            filepath = filename.substring(0,index+1);
            filename = filename.substring(index+1,filename.length());
        }

	filename = filename.substring(0,filename.length()-4);
	String poFilename = filename+PRINTOVERIDE_FILE_ENDING;
        URL in = this.getClass().getResource(poFilename);
        // The override is cleared when the resource is absent, so an earlier override does not
        // carry over to a new template.
        if (in == null)
        {
            printOverride = null;
        }
        else
        {
            printOverride = poFilename;
        }
    }	
    
    /**
     * Must be paired with printOverrideOFF, which printPDF guarantees by calling it in a finally
     * block.
     */
    private void printOverrideON()
    {
            if(printOverride!=null)
            {
                printOverrideStore = ls_XML;		
                ls_XML = printOverride;
            }
    }
    
    private void printOverrideOFF()
    {
    	    if(printOverride!=null)
            {
            	ls_XML = printOverrideStore;
            	// Clearing the report forces savePDF and printPDF to parse again, with the
            	// restored template.
            	report = null; // clobber it for next go.
            }
    }

    /**
     * Lets a caller name an override directly; a later setXMLFile replaces it with the looked-up
     * value.
     */
    public void setPrintOverrideFile(String filename)
    {
            printOverride = filename;
    }	

    public String getPrintOverrideFile()
    {
            return printOverride;
    }

    /**
     * Runs once when the class loads, before any template can be parsed. The debug setting is
     * written before the boot's start call.
     */
    static
    {
        JFreeReportBoot.getInstance().getEditableConfig().setConfigProperty("org.jfree.report.NoDefaultDebug", "true");
        JFreeReportBoot.getInstance().start();
    }

}
