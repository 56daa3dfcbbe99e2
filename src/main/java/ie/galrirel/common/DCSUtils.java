/*
 * A grab-bag of static helpers for a Swing desktop client that talks to a database through
 * ConnectDB. Most methods format or parse dates in fixed patterns, turn values into SQL literal
 * text, or escape strings for SQL, CSV and newline storage. getRecords and executeStatement run
 * raw SQL on the shared connection, and fillCombo builds on getRecords and releases the cursor
 * with killResultSet. getTableMetaData is the one instance method: it fills the DC* maps from JDBC
 * column metadata and keeps the same map objects in static per-table caches, which the accessors
 * then return. The remaining helpers size, show and centre Swing tables and internal frames, show
 * message dialogs, pad strings and copy files.
 */
package ie.galrirel.common;

import ie.galrirel.JData.Helper;
import ie.galrirel.JData.JDataUserException;

import java.awt.Component;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 *
 * <p>Title: DCSUtils</p>
 * <p>Description: Utilities for daily use</p>
 */

public class DCSUtils
{
	/**
	 * Shared formatter instances, used only by dbDateTime and ukDate; every other method builds
	 * its own SimpleDateFormat per call.
	 */
	private static final SimpleDateFormat IFX_DATETIME 		= new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	private static final SimpleDateFormat UK_DATE 			= new SimpleDateFormat("dd/MM/yyyy");

	private static HashMap md_cache = new HashMap();
	/**
	 * Static caches keyed by the table name passed to getTableMetaData; each value is an inner map
	 * keyed by trimmed column name, and the entries live for the life of the class.
	 */
	private static HashMap nullCollection = new HashMap();

	private static HashMap sizeCollection = new HashMap();

	private static HashMap typeCollection = new HashMap();
	private static HashMap columnCollection = new HashMap();

	private static HashMap originalCollection = new HashMap();

	/**
	 * Set by getTableMetaData and returned by the accessors below; they stay null until that
	 * method has run on this instance, and after a cache hit they are the very map objects held in
	 * the static caches.
	 */
	private HashMap DCnulls;
	private HashMap DCsize;
	private HashMap DCtype;
	private HashMap DCcolumns;
	private HashMap DCorig;

	/**
	 * Kept across calls so the metadata object is fetched again only when it was never loaded or
	 * its connection has since closed.
	 */
	private static DatabaseMetaData dmd;
	public static boolean metaDataLoaded = false;

  public static String getDescriptiveDate()
  {
    // Uses the default locale, so the weekday and month names follow the JVM's language setting.
    SimpleDateFormat obj_Format = new SimpleDateFormat("EEEE d MMMM yyyy");
    java.util.Date obj_Date = new java.util.Date();
    return obj_Format.format(obj_Date);
  }

  /**
   * isValidTime
   *
   * @param time String
   * @return boolean - true if the string parses as kk:mm
   */
  public static boolean isValidTime( String time )
  {
    // Pattern kk takes hours 1 to 24; parse(String) reads from the start of the text and ignores
    // anything left after a match, so only a leading hh:mm is checked.
    SimpleDateFormat formatter = new SimpleDateFormat("kk:mm");
    boolean isValid = true;

    try
    {
      formatter.parse(time);
    }
    catch(ParseException e)
    {
      isValid = false;
    }

    return isValid;
  }

  public static boolean isValidDate( String date )
  {
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
    // Strict parsing makes out-of-range fields fail, so a day 31 in a 30-day month returns false
    // instead of rolling over into the next month.
    formatter.setLenient(false);
    boolean isValid = true;

    try
    {
      formatter.parse(date);
    }
    catch(ParseException e)
    {
      isValid = false;
    }

    return isValid;
  }

	public static String ukDate(java.util.Date dt)
	{
		// Yields SQL literal text: the bare word null for a null date, otherwise the dd/MM/yyyy
		// value wrapped in single quotes, ready to paste into a statement.
		if (dt == null)
			return "null";
		else
			return "'" + UK_DATE.format(dt) + "'";
	}

	public static String getTime()
	{
		java.util.Date dt = new java.util.Date();
		java.text.SimpleDateFormat d = new java.text.SimpleDateFormat("HH:mm");
		return d.format(dt);
	}

	public static String getDate()
	{
		SimpleDateFormat obj_Format = new SimpleDateFormat("dd/MM/yyyy");

		java.util.Date obj_Date = new java.util.Date();
		return obj_Format.format(obj_Date);
	}

	public static String getFormattedDate(java.util.Date aobj_Date)
	{
		SimpleDateFormat obj_Format = new SimpleDateFormat("dd/MM/yyyy");
		return obj_Format.format(aobj_Date).trim();
	}

	public static String getDateTime()
	{
		return getDate() + " " + getTime();
	}

	public static String getFileDirectory()
	{
		return "c:/dcs-java/spooler/";
	}

	public static String getErrFileName()
	{
		return "c:/dcs-java/ErrorLogs/" + getDateStampFilename("ERR", "txt");
	}

  public static String getDateTimeStampFilename(String asPrefix, String asExtension)
  {
    SimpleDateFormat obj_Format = new SimpleDateFormat("yyyyMMddHHmmss");

    java.util.Date obj_Date = new java.util.Date();
    // Unlike getDateStampFilename, this prefixes the spooler directory and stamps the time down to
    // the second.
    return getFileDirectory() + asPrefix +"_" + obj_Format.format(obj_Date) + "." + asExtension;
  }

	public static String getDateStampFilename(String asPrefix, String asExtension)
	{
		// Only the day is stamped, so names made on the same day with the same prefix and
		// extension are identical; getErrFileName relies on this to give one error file per day.
		SimpleDateFormat obj_Format = new SimpleDateFormat("yyyyMMdd");

		java.util.Date obj_Date = new java.util.Date();
		return asPrefix + "_" + obj_Format.format(obj_Date) + "." + asExtension;
	}

	public static String getWhenn()
	{
		SimpleDateFormat obj_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		java.util.Date obj_Date = new java.util.Date();
		return (obj_Format.format(obj_Date).toString());
	}

	public static String getTimeStamp()
	{
		SimpleDateFormat obj_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		java.util.Date obj_Date = new java.util.Date();
		return  (obj_Format.format(obj_Date).toString());
	}

	public static String getTimeStampYearToMinute()
	{
		SimpleDateFormat obj_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		java.util.Date obj_Date = new java.util.Date();
		return  (obj_Format.format(obj_Date).toString());
	}

	public static String datetimeDayMonthYear(String inDate)
	{
	    SimpleDateFormat obj_Format = new SimpleDateFormat("dd/MM/yyyy");
		java.util.Date obj_Date = new java.util.Date();

	    try
	    {
	    	// The formatter is lenient by default, so a day such as 32 rolls into the next month;
	    	// the round trip of parse and format therefore normalises the input, for example
	    	// single-digit day and month parts gain leading zeros.
	    	obj_Date = obj_Format.parse(inDate);
	    }
	    catch (ParseException p)
	    {
	    	return null;
	    }

	    return (obj_Format.format(obj_Date).toString());
	}

	public static String datetimeYearToMonth(String inDate)
	{
		SimpleDateFormat obj_Format = new SimpleDateFormat("yyyy-MM");
		java.util.Date obj_Date = new java.util.Date();

		try
		{
			// Any trailing day part after yyyy-MM is ignored by parse, so the result is just the
			// year and month.
			obj_Date = obj_Format.parse(inDate);
		}
		catch (ParseException p)
		{
			return null;
		}
		return (obj_Format.format(obj_Date).toString());
	}

	public static int getCpnYearInDate(String date)
	{
		// Takes the first four characters, so the input must start with the year, as in yyyy-MM or
		// yyyy-MM-dd; fewer than four characters throws StringIndexOutOfBoundsException.
		String sYear = date.substring(0,4);
		Integer i = new Integer(sYear);
		return i.intValue();
	}
	/**
	 *
	 * @param date String - a formatted String form of a date (dd/MM/yyyy)
	 * @return int - the year in the date
	 */
	public static int getYearInDate(String date)
	{
		// Characters 6 to 9 are the year in a dd/MM/yyyy string.
		String sYear = date.substring(6,10);
		Integer i = new Integer(sYear);
		return i.intValue();
	}

	/**
	 *
	 * @param inDate String
	 * @return Date
	 */
	public static java.sql.Date sqlDateFormat(String inDate)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
		Date d = null;

		try
		{
			// Returns null on a parse failure, so callers must check the result before using it.
			d = fmt.parse(inDate);
		}
		catch (ParseException p)
		{
			return null;
		}
	    return  new java.sql.Date(d.getTime());
	}

	/**
	 *
	 * @param inDate String
	 * @return Date
	 */
	public static java.util.Date dateFormat(String inDate)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
		java.util.Date d = null;
		try
		{
			d = fmt.parse(inDate);
			return d;
		}
		catch (ParseException p)
		{
			return null;
		}
	}

	public static java.sql.Date sqlDateFormat2(String inDate)
	{
		// Month comes first here, unlike sqlDateFormat, which reads day first.
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy");
		Date d = null;

		try
		{
			d = fmt.parse(inDate);
		}
		catch (ParseException p)
		{
			return null;
		}
	    return  new java.sql.Date(d.getTime());
	}

	/**
	 *
	 * @param inDate Date
	 * @return String
	 */
	public static String stringDate(java.sql.Date inDate)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
		return fmt.format(inDate);
	}

	/**
	 *
	 * @param inDate Date
	 * @return String
	 */
	public static String dbDate(java.util.Date inDate)
	{
		// Same literal rules as ukDate: a quoted dd/MM/yyyy value, or the bare word null.
		SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
		String sBuf = null;

		if (inDate == null)
			return "null";

		sBuf = "'" + fmt.format(inDate) + "'";
		return sBuf;
	}

	public static String dbDateTime(java.util.Date dt)
	{
		if (dt == null)
			return "null";
		else
			return "'" + IFX_DATETIME.format(dt) + "'";

	}

	/*
	 * derivePeriod
	 *
	 * transforms a supplied date (yyyy-mm-dd) from a cursor/table column to a period (yyyy-mm)
	 * moved back (-) or forward (+) by the given number of months; (0) means no change
	 */
	public static String derivePeriod(String inDate, int interval)
	{
		StringBuffer  date = new StringBuffer(inDate);
		int month = 0;
		int year = 0;
		int i = 0;

		// Only positions 0 to 3 and 5 to 6 are read, so both yyyy-mm-dd and yyyy-mm input work.
		month = Integer.parseInt(date.substring(5,7));
		year  = Integer.parseInt(date.substring(0,4));

		if (interval == 0)
		{
			// Zero interval only re-pads the month; for instance a month read as 7 comes back as
			// 07.
			if (month < 10)
			{
				return (year + "-" + 0 + month);
			}
			else
				return (year + "-" + month);
		}

		if (interval < 0)
		{
			// Steps one month at a time, wrapping below January: month 01 moved by -2 passes 12
			// and ends at 11 of the previous year.
			for (i=0; i > interval; i--)
			{
				if (--month == 0)
				{
					month = 12;
					--year;
				}
			}
		}
		else
		{
			for(i=0; i < interval; i++)
			{
				// Month 11 moved by +3 goes 12, wraps to 1 with the year increased, then ends at
				// 02.
				if (++month == 13)
				{
					month = 1;
					++year;
				}
			}
		}

		if (month < 10)
		{
			return (year + "-" + 0 + month);
		}
		else
			return (year + "-" + month);
	}

	/**
	 *
	 * @param inDate Date
	 * @return String
	 */
	public static String stringPeriod(Date inDate)
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
		return fmt.format(inDate);
	}

	// Accessors
	/**
	 *
	 * @return HashMap
	 */
	public HashMap getNulls()
	{
		return DCnulls;
	}

	/**
	 *
	 * @return HashMap
	 */
	public HashMap getSize()
	{
		return DCsize;
	}

	public HashMap getType()
	{
		return DCtype;
	}

  public HashMap getOrig()
  {
    return DCorig;
  }

	public HashMap getColumns()
	{
		return DCcolumns;
	}
	
	public static GregorianCalendar getGregorian(String date, String time)
	{
		// Expects date as dd/MM/yyyy and time as HH:mm at fixed positions; the year and minute run
		// to the end of their strings.
		int day = new Integer(date.substring(0,2)).intValue();
		int month = new Integer(date.substring(3,5)).intValue();
		// Calendar months start at zero, so a month part of 03 becomes 2.
		month--;
		int year = new Integer(date.substring(6,date.length())).intValue();
		int hour = new Integer(time.substring(0,2)).intValue();
		int minute = new Integer(time.substring(3,time.length())).intValue();
		
		return new GregorianCalendar(year,month,day,hour,minute);	
	}	
	
	public static String getElapsedTimeDescription(double elapsedHours)
	{
		Double et = new Double(elapsedHours);
		// The whole part gives the hours; for 1.5 this is 1, giving "1 Hour ".
		int hours = et.intValue();
		StringBuffer buf = new StringBuffer();
		if (hours > 0)
		{
			buf.append(hours);
			if (hours == 1)
				buf.append(" Hour ");
			else
				buf.append(" Hours ");
		}
		
		// The fraction becomes minutes: 1.5 leaves 0.5, times 60 is 30, so the result is "1 Hour
		// 30 Minutes". Zero hours or zero rounded minutes leave that part out, so 0.0 gives an
		// empty string.
		double minutes = et - hours;
		minutes *= 60;
		
		BigDecimal bdminutes = new BigDecimal(minutes).setScale(0,BigDecimal.ROUND_HALF_UP);
		if (bdminutes.intValue() > 0)
		{
			buf.append(bdminutes.intValue());
			if (bdminutes.intValue() == 1)
				buf.append(" Minute ");
			else
				buf.append(" Minutes");
		}
		
		return new String(buf);
	}

	/**
	 * getTableMetaData
	 *
	 * @param tabName String
	 */
	public void getTableMetaData(String tabName)
	{

		// in the interests of performance if table exists in HashMap* then
		// do all the popluation from HashMaps otherwise get from database

		DCnulls = new HashMap();
		DCsize = new HashMap();
		DCtype = new HashMap();
		DCorig = new HashMap();
		DCcolumns = new HashMap();


		// The type cache is the presence test; all five caches are filled together below, so a hit
		// means the other four hold this table too.
		if (typeCollection.containsKey(tabName))
		{
			DCnulls = (HashMap) nullCollection.get(tabName);
			DCsize = (HashMap) sizeCollection.get(tabName);
			DCtype = (HashMap) typeCollection.get(tabName);
			DCorig = (HashMap) originalCollection.get(tabName);
			DCcolumns =(HashMap)columnCollection.get(tabName);

		}
		else
		{

			try
			{
				Connection myConnection = ConnectDB.getConnection();

			    // When metaDataLoaded is false the check short-circuits, so dmd is never
			    // dereferenced before it has first been set.
			    if (metaDataLoaded == false || dmd.getConnection().isClosed())
				{
					dmd = myConnection.getMetaData();
					metaDataLoaded = true;
				}

				// The table name pattern is passed as given, and the case it must be in depends on
				// the driver.
				ResultSet rs = dmd.getColumns(null, null, tabName,"%");
				ResultSetMetaData rm = rs.getMetaData();
				rm.getColumnCount();

				while(rs.next())
				{
					// Standard JDBC getColumns positions: 4 is the column name, 5 the SQL type
					// code, 7 the column size and 11 the nullability code; column and original
					// values start as null placeholders for each name.
					DCnulls.put(((String)rs.getObject(4)).trim(),rs.getObject(11));
					DCtype.put(((String)rs.getObject(4)).trim(), rs.getObject(5));
					DCsize.put(((String)rs.getObject(4)).trim(), rs.getObject(7));
					DCcolumns.put(((String)rs.getObject(4)).trim(),  null);
					DCorig.put(((String)rs.getObject(4)).trim(), null);
				}

				rs.close();
				rs = null;

			    // add to HashMap of Table
				typeCollection.put(tabName, DCtype);
				nullCollection.put(tabName, DCnulls);
				sizeCollection.put(tabName, DCsize);
				columnCollection.put(tabName, DCcolumns);
				originalCollection.put(tabName, DCorig);
			}
			catch(SQLException e)
			{
				throw new RuntimeException("SQL Exception occured processing MetaData for : " + tabName, e);
			}
		}
	}

	/**
	 * ActivateFrame
	 *
	 * @param frame JInternalFrame
	 * @param desktop JDesktopPane
	 */
	public static void ActivateFrame(JInternalFrame frame, JDesktopPane desktop)
	{

		// Three cases: an iconified frame is only de-iconified; a frame already on this desktop is
		// only made visible; any other frame is packed, shown, added and selected. A vetoed state
		// change leaves the frame as it is.
		if (frame.isIcon())
		{
			try
			{
				frame.setIcon(false);
			}
			catch (PropertyVetoException e)
			{
				//nothing
			}
		}
		else if (frame.getParent() == desktop)
		{
			frame.setVisible(true);
		}
		else
		{
			frame.pack();
			frame.setVisible(true);
			desktop.add(frame);
			try
			{
				frame.setSelected(true);
			}
			catch (PropertyVetoException e)
			{
				//nothing
			}

		}
	}


	/**
	 * add
	 *
	 * @param x double
	 * @param y double
	 * @param precision int
	 * @return double
	 */
	public static double add(double x,double y, int precision)
	{
		// Each operand is rounded to the precision before the sum, so add(0.125, 0.125, 2) becomes
		// 0.13 + 0.13 = 0.26 rather than 0.25.
		BigDecimal bigX = BigDecimal.valueOf(x).setScale(precision, BigDecimal.ROUND_HALF_UP);
		BigDecimal bigY = BigDecimal.valueOf(y).setScale(precision, BigDecimal.ROUND_HALF_UP);
		BigDecimal bigZ = bigX.add(bigY).setScale(precision, BigDecimal.ROUND_HALF_UP);
		return bigZ.doubleValue();

	}


	/**
	 * subtract
	 *
	 * Return double
	 */
	public static double subtract(double x,double y, int precision)
	{
		// Operands are rounded first, as in add, then the difference is rounded again.
		BigDecimal bigX = BigDecimal.valueOf(x).setScale(precision, BigDecimal.ROUND_HALF_UP);
		BigDecimal bigY = BigDecimal.valueOf(y).setScale(precision, BigDecimal.ROUND_HALF_UP);
		BigDecimal bigZ = bigX.subtract(bigY).setScale(precision, BigDecimal.ROUND_HALF_UP);
		return bigZ.doubleValue();

	}
	//---------------------------------------------------------------------------------
	// Miscellaneous
	//---------------------------------------------------------------------------------
	/**
	 *
	 * @param String
	 * @return String
	 */
	public static String fixReturnCarraigeFromDB(String asOriginal)
	{

		String lsFixed = "";
		int li_Start = 0;
		int li_Found = 0;

		while (li_Start < asOriginal.length())
		{
			// Searches for the two-character text backslash followed by n and swaps it for a real
			// newline; the start then skips both characters.
			li_Found = asOriginal.indexOf("\\n", li_Start);
			if (li_Found >= 0)
			{
				lsFixed = lsFixed + asOriginal.substring(li_Start, li_Found) + "\n";
				li_Start = li_Found + 2;
			}
			else
			{
				lsFixed = lsFixed +  asOriginal.substring(li_Start, asOriginal.length());
				li_Start = asOriginal.length();
			}
		}
		return lsFixed;
	}

	/**
	 *
	 * @param String
	 * @return String
	 */
	public static String fixReturnCarraigeForDB(String asOriginal)
	{
		String lsFixed = "";
		String lsSemiCleaned = "";
		int li_Start = 0;
		int li_Found = 0;

		while (li_Start < asOriginal.length())
		{
			// First pass folds each CRLF pair to a single LF; the second pass then turns every LF
			// into the two-character text backslash-n, so "a\r\nb\nc" ends up as a, backslash-n,
			// b, backslash-n, c on one line.
			li_Found = asOriginal.indexOf("\r\n", li_Start);
			if (li_Found >= 0)
			{
				lsFixed = lsFixed + asOriginal.substring(li_Start, li_Found) + "\n";
				li_Start = li_Found + 2;
			}
			else
			{
				lsFixed = lsFixed +  asOriginal.substring(li_Start, asOriginal.length());
				li_Start = asOriginal.length();
			}
		}

		lsSemiCleaned = lsFixed;

		li_Start = 0;
		li_Found = 0;
		lsFixed = "";

		while (li_Start < lsSemiCleaned.length())
		{
			li_Found = lsSemiCleaned.indexOf("\n", li_Start);
			if (li_Found >= 0)
			{
				lsFixed = lsFixed + lsSemiCleaned.substring(li_Start, li_Found) + "\\n";
				// Only one character is skipped here because the search target is the single
				// newline.
				li_Start = li_Found + 1;
			}
			else
			{
				lsFixed = lsFixed +  lsSemiCleaned.substring(li_Start, lsSemiCleaned .length());
				li_Start = lsSemiCleaned.length();
			}
		}
		return lsFixed;
	}

	/**
	 *
	 * @param StringBuffer
	 * @return StringBuffer
	 */
	public static StringBuffer fixSingleApostropheForDB(StringBuffer asOriginal)
	{
		String lsFixed = "";
		int li_Start = 0;
		int li_Found = 0;

		while(li_Start < asOriginal.length())
		{
			li_Found = asOriginal.indexOf("'",li_Start);
			if(li_Found >= 0)
			{
				// Doubles each single quote for a SQL string literal, so "it's" becomes "it''s";
				// the start moves past just the original quote.
				lsFixed = lsFixed + asOriginal.substring(li_Start,li_Found) + "''";
				li_Start = li_Found + 1;
			}
			else
			{
				lsFixed = lsFixed + asOriginal.substring(li_Start,asOriginal.length());
				li_Start = asOriginal.length();
			}
		}

		return new StringBuffer(lsFixed);
	}

	/**
	 *
	 * @param String
	 * @return String
	 */
	public static String fixSingleApostDBGar(String asOriginal)
	{
		StringBuffer asOriginalSB = new StringBuffer(asOriginal);

		String lsFixed = "";
		int li_Start = 0;
		int li_Found = 0;

		while(li_Start < asOriginalSB.length())
		{
			li_Found = asOriginalSB.indexOf("'",li_Start);
			if(li_Found >= 0)
			{
				lsFixed = lsFixed + asOriginalSB.substring(li_Start,li_Found) + "''";
				li_Start = li_Found + 1;
			}
			else
			{
				lsFixed = lsFixed + asOriginalSB.substring(li_Start,asOriginalSB.length());
				li_Start = asOriginalSB.length();
			}
		}

    return new String(lsFixed);
  }

	/**
	 *
	 * @param String
	 * @return StringBuffer
	 */
	public static StringBuffer fixSingleCommaForCSV(String asOriginal)
	{
		String lsFixed = "";
		int li_Start = 0;
		int li_Found = 0;

		// A null input gives an empty buffer rather than an exception.
		if (asOriginal != null)
		{

			while(li_Start < asOriginal.length())
			{
				li_Found = asOriginal.indexOf(",",li_Start);
				if(li_Found >= 0)
				{
					// Each comma becomes a space, so "a,b" becomes "a b" and the field no longer
					// splits a CSV line.
					lsFixed = lsFixed + asOriginal.substring(li_Start,li_Found) + " ";
					li_Start = li_Found + 1;
				}
				else
				{
					lsFixed = lsFixed + asOriginal.substring(li_Start,asOriginal.length());
					li_Start = asOriginal.length();
				}
			}
		}

		return new StringBuffer(lsFixed);
	}

	public static void setTableStandards(JTable table)
	{
		// Single row selection and fixed column order apply to every table passed in.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);

		// set the standard column widths
		TableColumnModel columnModel = table.getColumnModel();

		// enummerate the columns
		Enumeration e = columnModel.getColumns();
		TableColumn tc = null;
		while (e.hasMoreElements())
		{
			tc = (TableColumn) e.nextElement();



			// Matches the column class by its printed name, so only columns whose model class is
			// exactly Double get the CellAlignment renderer.
			if (table.getModel().getColumnClass(tc.getModelIndex()).toString().equals("class java.lang.Double"))
			{
				//set cell renderer
				tc.setCellRenderer(new CellAlignment());
			}

			HashMap key = new HashMap();
			try
			{
				key.put("name", tc.getHeaderValue());
				// Widths are looked up by the column header text; a zero value keeps the current
				// width, and a DCException from the lookup leaves that column untouched.
				JavaColumns jcol = new JavaColumns(key);

				int prefer = jcol.getInt("preferred_size");
				int max = jcol.getInt("maximum_size");
				int min = jcol.getInt("minimum_size");

				if (prefer != 0)
				{
					tc.setPreferredWidth(prefer);
				}

				if (max != 0)
				{
					tc.setMaxWidth(max);
				}

				if (min != 0)
				{
					tc.setMinWidth(min);
				}
			}
			catch (DCException e1)
			{
			}
		}
	}

	/*
	 * centreMe
	 * centres a child on its parent
	 */
	public static void centreMe(Component parent,Component child)
	{
		 // The location is relative to the parent's coordinate space; a child larger than its
		 // parent gets a negative offset.
		 child.setLocation((parent.getWidth()-child.getWidth())/2,(parent.getHeight()-child.getHeight())/2);
	}


	/*
	 * closes a result set and the statement that produced it
	 */
	public static void killResultSet(ResultSet rs)
	{
		Statement st = null;

		try
		{
			if (rs != null)
			{
				// The statement is taken before the result set is closed, so both can be released;
				// a null result set is ignored.
				st = rs.getStatement();
				rs.close();
				st.close();
			}
		}
		catch(SQLException E)
		{
			System.out.println("Error Killing ResultSet");
		}
		rs = null;
		st = null;
	}


	public static ResultSet getRecords(String sql)
	{
		ResultSet r = null;
		Statement obj_ST = null;

		try
	    {
	    	Connection obj_Connection = ConnectDB.getConnection();
	    	// The statement stays open with the result set on success; callers own both and
	    	// release them with killResultSet, as fillCombo does.
	    	obj_ST = obj_Connection.createStatement(ResultSet.TYPE_FORWARD_ONLY,ResultSet.CONCUR_READ_ONLY);
	        obj_ST.executeQuery(sql);
	        r = obj_ST.getResultSet();
	        return r;
	    }
	    catch (SQLException s)
	    {
			// On failure only the statement is closed here, and the SQLException is rethrown
			// unchecked.
			Helper.close(obj_ST);
			throw new RuntimeException(s);
	    }
	}


	public static boolean executeStatement(String sql)
	{
	    boolean isOK = true;
	    Statement obj_ST = null;

	    try
	    {
	    	Connection obj_Connection = ConnectDB.getConnection();
	    	obj_ST = obj_Connection.createStatement();
	        // Success returns true and any SQL error is thrown as a RuntimeException, so callers
	        // never see false; the statement is closed in both cases.
	        obj_ST.executeUpdate(sql);
	        isOK=true;
	        return isOK;
	    }
	    catch (SQLException s)
	    {
	        throw new RuntimeException("SQL", s);
	    }
	    finally
	    {
	    	Helper.close(obj_ST);
	    }
	}

	public static int getBooleanToNumericValue(boolean ab_Value)
	{
		if (ab_Value)
		{
			return 1;
		}

		return 0;
	}

	public static boolean getNumericToBooleanValue(int ai_Value)
	{
		// Only 1 maps to true; any other value, such as 2 or -1, gives false.
		if (ai_Value == 1)
		{
			return true;
		}

		return false;
	}

	public static void hideColumn(JTable table,int colNumber)
	{

		// colNumber is a view index; removing the column from the column model hides it while the
		// model data stays.
		TableColumn col = table.getColumnModel().getColumn(colNumber);
		table.removeColumn(col);
	}

	public static String setDateddMMyyyy(java.util.Date value)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		return format.format(value);
	}

	public static String setDateddMMMyyyy(java.sql.Date value)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy");
		return format.format(value);
	}

	public static String setDateEEEEMMMdd(java.sql.Date value)
	{
		SimpleDateFormat format = new SimpleDateFormat("EEEE MMM dd");
		return format.format(value);
	}

	public static String setDateddSlashMMM(java.sql.Date value)
	{
		SimpleDateFormat format = new SimpleDateFormat("dd/MMM");
		return format.format(value);
	}

		/**
	 * displayErrorMessage
	 *
	 * @param message String
	 * @param dce DCException
	 */
	public static void  displayErrorMessage(String message, DCException dce)
	{
		// Shows the user the message joined with the exception's original description, and the
		// stack trace goes to standard output and error for diagnosis.
		JOptionPane.showMessageDialog(null,message + dce.getOriginalDescription(),"Error", JOptionPane.ERROR_MESSAGE);
        System.out.println("\n\nStack Trace\n");
        dce.printStackTrace();
	}

	/**
	 * displayErrorMessage
	 *
	 * @param message String
	 * @param dce JDataUserException
	 */
	public static void  displayErrorMessage(String message, JDataUserException dce)
	{
			JOptionPane.showMessageDialog(null,message + dce.getMessage(),"Error", JOptionPane.ERROR_MESSAGE);
      System.out.println("\n\nStack Trace\n");
      dce.printStackTrace();
	}

	public static void  displayInformationMessage(String message)
	{
		JOptionPane.showMessageDialog(null,message,"Information", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * leftPadding
	 * left pads supplied string with characters to length as_length
	 * eg as_paddee = "test"
	 *       as_padder = "0"
	 *				as_length = 10
	 *
	 * returns "000000test"
	 *
	 * @param as_paddee String
	 * @param as_padder String
	 * @param as_length int
	 * @return String
	 */
	public static String leftPadding(String as_paddee,String as_padder, int as_length)
	{
		// The whole padder is prepended each pass, so a padder longer than one character can
		// overshoot: "abc" with "xy" and length 4 gives "xyabc".
		while (as_paddee.length() < as_length)
		{
			as_paddee = as_padder+as_paddee;
		}
		return as_paddee;
	}

	/**
		 * rightPadding
		 * right pads supplied string with characters to length as_length
		 * eg as_paddee = "test"
		 *       as_padder = "0"
		 *				as_length = 10
		 *
		 * returns "test000000"
		 *
		 * @param as_paddee String
		 * @param as_padder String
		 * @param as_length int
		 * @return String
		 */
	public static String rightPadding(String as_paddee,String as_padder, int as_length)
	{
		while (as_paddee.length() < as_length)
		{
			// As in leftPadding, the whole padder is added each pass, so the result may pass
			// as_length.
			as_paddee = as_paddee+as_padder;
		}
		return as_paddee;
	}

	public static String baseFileName(String filepath)
	{
		StringTokenizer st = new StringTokenizer(filepath, "/");

		int tokencount = st.countTokens();
		// Skips all tokens but the last; "C:/a/x.pdf" yields "x.pdf". Only forward slashes split,
		// and an empty or all-slash path throws NoSuchElementException.
		for (int i = 1; i < tokencount; i++)
		{
			st.nextToken();
		}
		return st.nextToken();
	}


	/**
		 * saveFileSpecific
		 * Method to perform standard file saves in chosen location
		 *
		 * @param input_FilePath String
		 * @param output_FilePath String
		 * @throws FileNotFoundException
		 * @throws IOException
		 */
	public static void saveFileSpecific(String input_FilePath, String output_FilePath)throws FileNotFoundException, IOException
	{
		int count = 0;
		byte[] b = new byte[8192];

		// Creates the output's parent directories first so the FileOutputStream below can open the
		// target path.
		File specificSave = new File(DCSUtils.directoryStructure(output_FilePath));

		// create the directory
		specificSave.mkdirs();

		BufferedInputStream inFile = new BufferedInputStream(new FileInputStream(input_FilePath));

		BufferedOutputStream outFile = new BufferedOutputStream(new FileOutputStream(output_FilePath));

		// Copies in 8192-byte chunks, writing only the count read each time so the last partial
		// chunk is not padded.
		while ((count = inFile.read(b)) != -1)
		{
			outFile.write(b, 0, count);
		}
		inFile.close();
		outFile.close();
	}
	public static String directoryStructure(String ls_DirectoryPath)
	{
		StringTokenizer st = new StringTokenizer(ls_DirectoryPath,"/");
		String ls_DirectoryElement = new String();
		int tokenCount = 0;

		// Prints the token count to standard output on every call.
		System.out.println( st.countTokens());

		tokenCount = st.countTokens();

		// Keeps every token except the last, each followed by a slash; the main example gives
		// "C:/dcs-java/PurchaseOrders/SampleVendor/". Empty tokens are dropped, so a leading slash
		// is lost: "/a/b" gives "a/".
		for (int countTokens = 1; countTokens < tokenCount; countTokens++)
		{
			ls_DirectoryElement = ls_DirectoryElement + st.nextToken() + "/";
		}
		return ls_DirectoryElement;
	}

	public static void main( String[] args )
	{
		// Sample run that prints the directory part of a path.
		System.out.println(DCSUtils.directoryStructure("C:/dcs-java/PurchaseOrders/SampleVendor/x.pdf"));
	}

	/*
	 * periodABiggerThanB
	 *
	 * takes strings of the forms yyyy-mm and compares
	 * returns true if period 1 is bigger than period 2
	 * else false is returned
	 */
	public static boolean periodABiggerThanB(String period1, String period2)
	{
		StringBuffer speriod1 = new StringBuffer(period1); // period 1
		StringBuffer speriod2 = new StringBuffer(period2); // period 2

		int month1 = 0; // period 1
		int year1 = 0; // period 1

		int month2 = 0; // period 2
		int year2 = 0; // period 2

		month1 = Integer.parseInt(speriod1.substring(5,7));
		year1  = Integer.parseInt(speriod1.substring(0,4));

		month2 = Integer.parseInt(speriod2.substring(5,7));
		year2 = Integer.parseInt(speriod2.substring(0,4));

		// Both months go in unchanged, so each calendar sits one month later than its period;
		// since both shift the same way, the order between them holds. Equal periods return false.
		GregorianCalendar date1 = new GregorianCalendar(year1,month1,1);
		GregorianCalendar date2 = new GregorianCalendar(year2,month2,1);

		if(date1.after(date2))
			return true;

		return false;

	}
	
	/**
	 * fillCombo
	 *
	 * Generic method which fill a data comboBox.
	 *
	 */
	public static DCSComboBoxModel fillCombo(String table, String column, String order)
	{
		ResultSet rs = null;

		String ls_SQL = "";


		// Column, table and order are pasted in as they stand, so order must be empty, asc or
		// desc, and the distinct values are sorted on the first column.
		ls_SQL = "select distinct " + column + " from " + table + " order by 1 " + order;
		DCSComboBoxModel cmbCombo = new DCSComboBoxModel();

		try
		{
			rs = DCSUtils.getRecords(ls_SQL);
			// A blank first entry lets the user leave the combo empty; null values from the query
			// are skipped.
			cmbCombo.addElement("");
			while ( rs.next())
			{
				if (rs.getString(1) != null)
				{
					cmbCombo.addElement(rs.getString(1));
				}
			}
		}
		catch (SQLException ex)
		{
			throw new RuntimeException(ex);
		}
		finally
		{
			// Closes both the result set and the statement made by getRecords; if getRecords
			// threw, rs is still null and nothing is closed.
			killResultSet(rs);
		}

		return cmbCombo;
	}

	/**
	 * isNumeric
	 * 
	 * It is a static method which returns TRUE
	 * if the String passed is numeric else FALSE in all other cases.
	 * 
	 */
	public static boolean isNumeric(String value)
	{
		boolean valid = true;
		try
		{
			// Anything the Double constructor accepts counts as numeric, including exponents such
			// as "1e3" and surrounding spaces.
			new Double(value);
		}
		catch (NumberFormatException nfe)
		{
			valid = false;
		}
		return valid;
	}
}
