/*
 * Static helpers for the data module. Query and update methods take SQL, prepared statements or
 * MappedStatement objects, run them on DBConnection's connection, and turn SQLExceptions into
 * unchecked exceptions. Builder methods turn a result set or a collection of BusinessObjects into
 * a DCSTableModel or DCSComboBoxModel, reading tagged column specs such as <B>, <BD2>, <P>, <T>,
 * <U>, <M> and <L>. Further helpers cover dates, numbers, strings, dialogs, table sizing and the
 * UI font. Calls are linked by static state: setMasterFrame must run before busy/free and parents
 * every dialog, and setMaxTableRows caps only the next buildTM or buildTM2 call.
 */
package ie.galrirel.JData;

import com.informix.jdbc.IfmxPreparedStatement;
import com.informix.jdbc.IfmxStatement;

import ie.galrirel.common.ApplicationException;
import ie.galrirel.common.DCSComboBoxModel;
import ie.galrirel.common.DCSTableModel;
import ie.galrirel.common.DcsFormMain;
import ie.galrirel.common.DlgErrorReported;
import ie.galrirel.common.GlassPane;
import ie.galrirel.common.Period;
import ie.galrirel.common.SystemInfoDCSCommon;
import ie.galrirel.common.task.DefaultTaskRunContext;
import ie.galrirel.common.task.ITaskRunContext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.mail.internet.AddressException;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.MaskFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.postgresql.util.PSQLException;
import org.postgresql.util.ServerErrorMessage;

/**
 * Helper.java
 * Provides various methods for the Data module
 */
public class Helper
{
	// A logger for this class
	private static final Log logger = LogFactory.getLog(Helper.class);

    /**
     * Run of spaces that pad() slices its padding from, so pad can only widen a string by at most
     * this string's length; a larger gap makes substring throw.
     */
    final static String BLANK = "                                                                                                                           ";
    
    /**
     * Shared constants; ZERO is the starting total in sumTMColumn and the comparison point for
     * equalsZero, isNegative and isPositive.
     */
    public final static BigDecimal ZERO = BigDecimal.valueOf(0);
    public final static BigDecimal ONE  = BigDecimal.valueOf(1);

    /**
     * GregorianCalendar months are zero-based, so month index 0 is January; the date is in the
     * default time zone, and EARLY_DATE below is read from it once at class load.
     */
    static GregorianCalendar EARLY_GCDATE = new GregorianCalendar(1980,0,1);
    
    
    /**
     * Shared pattern formatters used by the format* methods and the table builders; DB_FORMAT puts
     * year, month and day in ISO order with dashes.
     */
    public static final SimpleDateFormat DB_FORMAT 			= new SimpleDateFormat("yyyy-MM-dd");
    public static Date EARLY_DATE = EARLY_GCDATE.getTime();
    public static final SimpleDateFormat YYYYMMDD_FORMAT 	= new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat UK_FORMAT 			= new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Prefixes the date with the abbreviated weekday name of the default locale;
     * getFormatUKDateWithDay passes it to the date formatter.
     */
    public static final SimpleDateFormat UK_FORMATWITHDAY 			= new SimpleDateFormat("EEE dd/MM/yyyy");
    public static final SimpleDateFormat UK_FORMAT2 		= new SimpleDateFormat("dd/MM/yy");
    public static final SimpleDateFormat WEEK_FORMAT 		= new SimpleDateFormat("dd/MM");
    public static final SimpleDateFormat TIME_FORMAT 		= new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat UK_DATE_TIME_FORMAT	= new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Despite the name, this pattern puts the year first and includes seconds on a 24-hour clock;
     * formatUKDateTimeStamp uses it.
     */
    public static final SimpleDateFormat UK_TIMESTAMP			= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    
    public static final SimpleDateFormat YEAR_FORMAT 		= new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat YY_FORMAT 			= new SimpleDateFormat("yy");

    /**
     * Background colours that setComponentEnabled applies to components that expose setEditable:
     * pale yellow when disabled, white when enabled.
     */
    public static final Color COLOR_DISABLE = new Color(255, 255, 204);
    public static final Color COLOR_ENABLE = new Color(255,255,255);
    /**
     * Requires a local part of word characters, hyphens or dots, one or more dot-terminated domain
     * labels, and a last label of two or three letters, digits or hyphens; validEmailAddress
     * matches against its own inline expression instead.
     */
    public static final Pattern EMAIL_REGEX_PATTERN = Pattern.compile("^[\\w-\\.]{1,}\\@([\\da-zA-Z-]{1,}\\.){1,}[\\da-zA-Z-]{2,3}$");

    public static final String NEW_LINE = System.getProperty("line.separator");

    /**
     * Main application frame. While it is set, every dialog opened through master() is parented to
     * it whatever component the caller passed, and setUIFonts refreshes its component tree.
     */
    private static JFrame master = null;

    /**
     * Row cap for the next buildTM or buildTM2 call; -1, zero or any negative value means no cap.
     * Both builders read it and reset it to -1, so a cap set once never affects a later call.
     */
    private static int max_table_rows = -1;
    private static String fontFamily = "Dialog";
    private static int fontSize 	 = 11;

    private static String logFileUsed = null;
    /**
     * Glass pane mounted on the master frame, and a count of busy() calls not yet matched by
     * free(); the pane stays visible while the count is positive.
     */
    private static GlassPane    glass 		 = null;
    private static int	glassCount = 0;

    public static final Cursor HOURGLASS = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

	public static final ColorUIResource sortIconColour = new ColorUIResource(Color.BLACK);

	/**
	 * Private so the class cannot be instantiated from outside; its helpers are called statically.
	 */
	private Helper()
	{
	}

	static public JDataStringFormatter getFormatString()
	{
		// Each call returns a fresh formatter, so fields never share one formatter's state.
		return new JDataStringFormatter();
	}
	
	public static MaskFormatter getMaskFormatterUppercaseString()
	{
		// The plain MaskFormatter is what gets returned if the "U" mask fails to parse, which is
		// why the ParseException can be ignored.
		MaskFormatter mask = new MaskFormatter();
		try
		{
			// The single "U" mask character accepts one letter and converts lower case to upper
			// case.
			mask = new MaskFormatter("U");
		}
		catch (ParseException e) {
		}
		return mask;
	}

	public static JDataDateFormatter getFormatUKDateWithDay()
	{
		return new JDataDateFormatter(UK_FORMATWITHDAY); 
	}

	public static JDataDateFormatter getFormatUKDate()
	{
		return new JDataDateFormatter(); 
	}
	
	static public JDataNumberFormatter getFormatNumber()
	{
		return new JDataNumberFormatter();
	}
	public static JDataBigDecimalFormatter getFormatDiscount()
	{
		// Discount and plain two-place formatters are built the same way; the currency variant
		// only adds a true second argument.
		return new JDataBigDecimalFormatter(2);
	}
	public static JDataBigDecimalFormatter getFormatCurrencyNeg()
	{
		return new JDataBigDecimalFormatter(2, true);
	}
	public static JDataBigDecimalFormatter getFormatBigDecimal2()
	{
		return new JDataBigDecimalFormatter(2);
	}
	public static JDataBigDecimalFormatter getFormatBigDecimal4()
	{
		return new JDataBigDecimalFormatter(4);
	}
	public static JDataBigDecimalFormatter getFormatBigDecimal6()
	{
		return new JDataBigDecimalFormatter(6);
	}
	public static JDataBigDecimalFormatter getFormatBigDecimal17()
	{
		return new JDataBigDecimalFormatter(17);
	}

	/**
	 * Must run before busy() or free(), because those methods use the glass pane that is mounted
	 * on this frame here.
	 */
	public final static void setMasterFrame(JFrame top)
	{
		Helper.master = top;
		glass = GlassPane.mount(top, true);
	}

	public static int getFontSize()
	{
		return fontSize;
	}

	public static String getFontFamily()
	{
		return fontFamily;
	}
	
	/**
	 * Replaces every FontUIResource entry in the UIManager defaults with the given family and
	 * size: keys starting with InternalFrame or RootPane.titleFont get bold, all others plain.
	 * Fonts that were set directly on a component are not FontUIResources, so they stay as they
	 * are. Existing components only pick up the new defaults through the tree refresh below, and
	 * the family and size are stored last so the getters report what was applied.
	 */
	public final static void setUIFonts(String fontFamily, int fontSize)
	{
		UIDefaults defaults = UIManager.getDefaults();
		Enumeration keys = defaults.keys();
		FontUIResource plainFont = new FontUIResource(new Font(fontFamily, Font.PLAIN, fontSize));
		FontUIResource boldFont = new FontUIResource(new Font(fontFamily, Font.BOLD, fontSize));

		while (keys.hasMoreElements())
		{
			Object currentKey = keys.nextElement();
			Object currentValue = defaults.get(currentKey);
			if (currentValue instanceof FontUIResource)
			{
				// Internal frame keys and the root pane title font are matched by prefix, so every
				// InternalFrame.* font key becomes bold.
				if (currentKey.toString().startsWith("InternalFrame") || 
					currentKey.toString().startsWith("RootPane.titleFont"))
					defaults.put(currentKey, boldFont);
				else
					defaults.put(currentKey, plainFont);
			}
		}
	
		if ( master != null )
			Helper.updateComponentTree();

		Helper.fontFamily = fontFamily;
		Helper.fontSize = fontSize;
	}
	
	
	/**
	 * After each component's UI is rebuilt, invalidate and validate rerun layout so sizes follow
	 * the new font metrics, and repaint redraws the frame.
	 */
	private static void updateComponentTree()
	{
		updateComponentTreeUI0(master);
		master.invalidate();
		master.validate();
		master.repaint();
	}

	/**
	 * Recurses depth-first and rebuilds children before their parent. A JMenu's items are read
	 * through getMenuComponents because they live in the menu's popup, not among the JMenu's own
	 * container children.
	 */
	private static void updateComponentTreeUI0(Component c)
	{
		Component children[] = null;
		if (c instanceof JMenu) {
			children = ((JMenu)c).getMenuComponents();
		} else if (c instanceof Container) {
			children = ((Container)c).getComponents();
		}
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				updateComponentTreeUI0(children[i]);
			}
		}
		if (c instanceof JComponent) {
			((JComponent)c).updateUI();
		}
	}

	/**
	 * Walks up the parent chain and returns the first component that implements ITaskRunContext
	 * itself. At the top of the chain it returns the master frame if that frame implements the
	 * interface, wraps the master frame in a DefaultTaskRunContext otherwise, and wraps the
	 * top-level component only when there is no master frame. A null component is allowed only
	 * when a master frame exists; in that case the master frame branch is taken at once.
	 */
	public static ITaskRunContext getTaskRunContext(Component c)
	{
		if (c == null && getMasterFrame() == null)
			throw new IllegalArgumentException("Cannot get task run context for null component");

		if (c instanceof ITaskRunContext)
			return (ITaskRunContext) c;
		
		Container parent = (c == null) ? null : c.getParent();
		
		if (parent == null) {
			if (getMasterFrame() != null) {
				if ( getMasterFrame() instanceof ITaskRunContext )
					return (ITaskRunContext) getMasterFrame();
				else
					return new DefaultTaskRunContext(getMasterFrame());
			}
			else 
				return new DefaultTaskRunContext(c);
		}
		else 
			return getTaskRunContext(parent);
	}

	/**
	 * Sets the max_table_rows.
	 * @param max The max_table_rows to set
	 */
	public static void setMaxTableRows(int max)
	{
		// Only the next buildTM or buildTM2 call sees this value, because each of them resets it
		// to -1 on entry.
		max_table_rows = max;
	}


    public static String formatUKDate(GregorianCalendar gc)
    {
        return formatUKDate(gc.getTime());
    }

    public static String formatUKDate(Date dt)
    {
        // A null date gives an empty string rather than an exception; the same rule holds for the
        // other single-date format methods below.
        if(dt == null) return "";
        return UK_FORMAT.format(dt);
    }

    public static String formatYY(Date dt)
    {
        if(dt == null) return "";
        return YY_FORMAT.format(dt);
    }

    public static String formatUK2Date(Date dt)
    {
        if(dt == null) return "";
        return UK_FORMAT2.format(dt);
    }

    public static String formatUKDateTimeStamp(Date dt)
    {
        if(dt == null) return "";
        return UK_TIMESTAMP.format(dt);
    }
    
    
    
    /**
     * Synchronized on the Helper class, so it never runs at the same time as the other
     * synchronized query overloads. On failure the exception is logged and rethrown unchecked with
     * its message and vendor error code. The statement is not closed here, so closing it is up to
     * the caller.
     */
    public static synchronized ResultSet executeQuery(PreparedStatement sql)
    {
    	if(sql.toString().contains("select * from period_map where period_map.period"))
    		{
    		System.out.println("Break");
    		}
    	System.out.println("executeQuery = " + sql.toString());
    	try
    	{
    		return sql.executeQuery();
    	}
    	catch (SQLException ex)
        {
    		logger.error(ex.getLocalizedMessage(), ex);
    		throw new RuntimeException("SQL [" + ex.getLocalizedMessage() + "] Error no: " + ex.getErrorCode(), ex);
        }
    }
    
    
    
    
    /**
     * The error text includes the statement's SQL and the bound parameters from showParams, so the
     * failing values can be read from the log.
     */
    public static synchronized ResultSet executeQuery(MappedStatement stmt)
    {
    	try
    	{
    		return stmt.getPS().executeQuery();
    	}
    	catch (SQLException ex)
        {
    		logger.error(ex.getLocalizedMessage(), ex);
    		throw new RuntimeException("SQL [" + stmt.getPS().toString() +
    				"] PARAMS" + stmt.showParams() + " Error no: " + ex.getErrorCode(), ex);
        }
    }


	/**
	 * For an Informix connection the statement must be an IfmxPreparedStatement, and the driver's
	 * executeQuery overload is called with true; other database types run a plain executeQuery.
	 */
	public static ResultSet executeQueryWithHold(MappedStatement stmt)
	{
		try
		{
			if ( DBConnection.getDBType() == DBConnection.DB_INFORMIX )
			{
				IfmxPreparedStatement istmt = (IfmxPreparedStatement) stmt.getPS();
				return istmt.executeQuery(true);
			}
			return stmt.getPS().executeQuery();
		}
		catch (SQLException ex)
		{
			logger.error(ex.getLocalizedMessage(), ex);
			throw new JDataRuntimeException("SQL Select Failed [" + stmt.getPS().toString() + "] " +
							"PARAMS" + stmt.showParams() + " Error no: " + ex.getErrorCode(), ex);
		}
	}

	/**
	 * When the database helper asks for it, every double quote becomes a single quote before
	 * execution, so "X" is sent as 'X'; a double quote inside a data value is changed as well. The
	 * Statement is left open with the result set, and killResultSetandStatement(rs) releases both
	 * because it reaches the statement through rs.getStatement().
	 */
	public static synchronized ResultSet executeQuery(String sql)
	{
		try
		{
            if ( DBConnection.getDBHelper().replaceDoubleQuotes() )
                sql = sql.replace('\"','\'');

			Connection con = DBConnection.getConnection();
			Statement stmt = con.createStatement();
			return stmt.executeQuery(sql);
		} catch (SQLException ex)
        {
			logger.error(ex.getLocalizedMessage(), ex);
            throw new RuntimeException("SQL Query Failed\n[" + sql + "] Error no: " + ex.getErrorCode(), ex);

        }
	}
	
	/**
	 * The result set is scroll-insensitive and read-only, so callers can move backwards or jump to
	 * an absolute row.
	 */
	public static synchronized ResultSet executeQueryScrollable(String sql)
	{
		try
		{
            if ( DBConnection.getDBHelper().replaceDoubleQuotes() )
                sql = sql.replace('\"','\'');

			Connection con = DBConnection.getConnection();
			Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			return stmt.executeQuery(sql);
		} catch (SQLException ex)
        {
			logger.error(ex.getLocalizedMessage(), ex);
            throw new RuntimeException("SQL Query Failed\n[" + sql + "] Error no: " + ex.getErrorCode(), ex);
        }
	}

	/**
	 * Same steps as executeQueryScrollable, but not synchronized.
	 */
	public static ResultSet enquiryQuery(String sql)
	{
		try
		{
            if ( DBConnection.getDBHelper().replaceDoubleQuotes() )
                sql = sql.replace('\"','\'');

			Connection con = DBConnection.getConnection();
			Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			return stmt.executeQuery(sql);
		} catch (SQLException ex)
        {
			logger.error(ex.getLocalizedMessage(), ex);
            throw new RuntimeException("SQL Query Failed\n[" + sql + "] Error no: " + ex.getErrorCode(), ex);
        }
	}


	/**
	 * Unlike the String executeQuery overloads, no double-quote replacement happens here, and the
	 * Informix branch passes true to the driver's executeQuery overload.
	 */
	public static ResultSet executeQueryWithHold(String sql)
	{
		try
		{
			Connection con = DBConnection.getConnection();
			Statement stmt = con.createStatement();

			if ( DBConnection.getDBType() == DBConnection.DB_INFORMIX )
			{
				IfmxStatement istmt = (IfmxStatement) stmt;
				return istmt.executeQuery(sql, true);
			}
			

			return stmt.executeQuery(sql);
		} catch (SQLException ex)
		{
			// Error code -692 becomes an ApplicationException with the referenced-data message
			// before any logging, so that case never reaches the error log.
			if (ex.getErrorCode() == -692)
            	throw new ApplicationException("You cannot delete that data because it is still being referenced!");
			logger.error(ex.getLocalizedMessage(), ex);
			throw new RuntimeException(ex);
		}
	}


    /**
     * Returns the count from executeUpdate. getMoreResults then moves the statement past its
     * current result; under JDBC that also closes any ResultSet the statement had open. Error -692
     * becomes an ApplicationException, and any other failure is logged with its parameters and
     * wrapped in a RuntimeException.
     */
    public static int executeUpdate(MappedStatement stmt)
    {
	try
	    {
			logger.info("Update: " + stmt.toString() + " "+ stmt.getParams());
	    int count = stmt.getPS().executeUpdate();
	    stmt.getPS().getMoreResults();
	    return count;
        } catch (SQLException ex)
        {
            logger.error("Error code: " + ex.getErrorCode());
            if ( ex.getErrorCode() == -692 )
            {
            	logger.debug(stmt, ex);
            	throw new ApplicationException("You cannot delete that data because it is still being referenced!");
            }

            logger.error("SQL error: "+ex.getLocalizedMessage() + "\nPARAMS" + stmt.showParams() + "\nCode:" + ex.getErrorCode());
            throw new RuntimeException(ex);
        }
    }

    /**
     * The caller owns the prepared statement: it is neither closed nor reset here, on success or
     * failure.
     */
    public static int executeUpdate(PreparedStatement sql)
    {
        try
    	{
            return sql.executeUpdate();
        } catch (SQLException ex)
        {
            if ( ex.getErrorCode() == -692 )
            {
            	logger.debug(ex);
            	throw new ApplicationException("You cannot delete that data because it is still being referenced!");
            }

            logger.error("SQL error: "+ sql +"\nMessage: "+ex.getLocalizedMessage()+"\nCode:"+ex.getErrorCode());
            throw new RuntimeException(ex);
        }
    }

    /**
     * The statement is created here and closed in the finally block whether the update succeeds,
     * hits -692 or fails otherwise; the connection comes from DBConnection and is left open.
     */
    public static int executeUpdate(String sql)
    {
        Statement stmt = null;
        try
    	{
            Connection con = DBConnection.getConnection();
        	stmt = con.createStatement();
            return stmt.executeUpdate(sql);
        } catch (SQLException ex)
        {
            if ( ex.getErrorCode() == -692 )
            {
            	logger.debug(ex);
            	throw new ApplicationException("You cannot delete that data because it is still being referenced!");
            }

            logger.error("SQL error: "+ sql +"\nMessage: "+ex.getLocalizedMessage()+"\nCode:"+ex.getErrorCode());
            throw new RuntimeException(ex);
        }
        finally
        {
            killStatement(stmt);
        }
    }

	/**
	 * Two passes. The first works out a Java class for each visible and shadow column, either from
	 * a tag prefix or from result set metadata via convertSql2JavaType. The second reads rows
	 * until the cursor runs out or the row cap is reached, converting each visible value according
	 * to its tag; for example "<BD2>amount" reads column amount and rounds it to two places. The
	 * result set is neither closed nor rewound.
	 */
	public static DCSTableModel buildTM(ResultSet rs, String[] strCols,String[] strShadows, String[] strHeadings )
	{
        // The cap is copied and reset before any work, so a call that later throws still leaves no
        // cap for the next caller.
        int local_max = max_table_rows;
        max_table_rows = -1;
	    DCSTableModel obj_Model = null;

		//Need Headings as long as the columns
		if ( strCols.length != strHeadings.length )
			throw new RuntimeException("headers(" + strHeadings.length + ") and Cols ("+strCols.length+") are different lengths");

	    //Get Columnt types for Models metadata
		Class[] classCols    = new Class[strCols.length];
		Class[] classShadows = new Class[strShadows.length];

		try {
			ResultSetMetaData md = rs.getMetaData();

			for(int i=0;i<strCols.length;i++)
			{
				if ( strCols[i].startsWith("<B>") )
					classCols[i] = Boolean.class;
				else if ( strCols[i].startsWith("<BD2>") )
					classCols[i] = BigDecimal.class;
				else if ( strCols[i].startsWith("<P>") )
					classCols[i] = Period.class;
				else if ( strCols[i].startsWith("<T>") )
					classCols[i] = String.class;
				else if ( strCols[i].equals("<U>") )
					classCols[i] = BigDecimal.class;
				else 
				{
					try
					{
						// findColumn throws when the column is missing, and catching Exception
						// also catches the JDataRuntimeException from convertSql2JavaType for an
						// unmapped SQL type; either way the error names the spec string.
						int cpos    = rs.findColumn(strCols[i]);
						int ctype   = md.getColumnType(cpos);
						classCols[i] = convertSql2JavaType(ctype);
					} catch (Exception e)
					{
						throw new JDataRuntimeException("Error processing column [" + strCols[i] + "]", e);
					}
				}
			}
			for(int i=0;i<strShadows.length;i++)
			{
				// Only the exact string "<B>" is a shadow placeholder; any other shadow spec is
				// looked up as a real column name.
				if ( strShadows[i].equals("<B>") )
				{
					classShadows[i] = Boolean.class;
				}
				else
				{
					try
					{
						int cpos = rs.findColumn(strShadows[i]);
						int ctype =  md.getColumnType(cpos);
						classShadows[i] = convertSql2JavaType(ctype);
					} catch (SQLException e)
					{
						throw new RuntimeException("Error Processing column [" + strShadows[i] + "]", e);
					}
				}
			}

			//Okay Build my Model
			obj_Model = new DCSTableModel(strHeadings, classCols, strShadows, classShadows );

		} catch (SQLException e)
		{
			throw new RuntimeException("SQLException processing Metadata", e);
		}


		//Now Lets populate the model
		//set the max rows

		int count = 0;
		try {
			// count rises before the check, so with a cap of 50 the loop leaves on the 51st row;
			// exactly 50 rows are added, and the 51st has already been read from the cursor.
			while ( rs.next() )
			{
				count++;
				if ( local_max > 0 )
				{
					if ( count > local_max ) break;
				}

				Object[] lobj_Visible = new Object[strCols.length];
				Object[] lobj_Shadow  = new Object[strShadows.length];

				for(int i=0;i<strCols.length;i++)
				{
					String strcol = strCols[i];
					try {
						if( strcol.startsWith("<B>") )
						{
							// A bare "<B>" gives an unchecked false cell with no data behind it;
							// "<B>flag" reads int column flag, and only the value 1 counts as
							// true.
							if( strcol.equals("<B>") )
								lobj_Visible[i] = false;
							else
								lobj_Visible[i] = Helper.getNumericToBooleanValue( rs.getInt(strCols[i].substring(3)) );
						}
						else if( strcol.equals("<U>") )
						{
							// "<U>" must match exactly; each row gets its own zero, and no column
							// is read for it.
							lobj_Visible[i] = BigDecimal.valueOf(0);
						}
						else if( strcol.startsWith("<BD2>") )
						{
							lobj_Visible[i] = cast2BigDecimal(rs.getObject(strcol.substring(5)), 2);
						}
						else if( strcol.startsWith("<P>") )
						{
							// "<P>" reads the column named after the prefix as an SQL date and
							// wraps it in a Period.
							lobj_Visible[i] = new Period(rs.getDate(strcol.substring(3)));
						}
						else if( strcol.startsWith("<T>") )
						{
							// "<T>" reads a TIME column and stores it as an HH:mm string, so the
							// column's class is String.
							lobj_Visible[i] = TIME_FORMAT.format(rs.getTime(strcol.substring(3)));
						}
						else
						{
							// Untagged specs are plain column names; trimming string values strips
							// blanks such as the padding of fixed-width CHAR columns.
							lobj_Visible[i] = rs.getObject(strCols[i]);
							if ( lobj_Visible[i] != null && lobj_Visible[i] instanceof String )
								lobj_Visible[i] = ((String) lobj_Visible[i]).trim();
						}
				}catch (SQLException e) {
					throw new JDataRuntimeException("SQLException Processing Viewable Column [" + strcol + "]");
				}
			}
			for(int i=0;i<strShadows.length;i++)
			{
				if ( strShadows[i].equals("<B>") )
					lobj_Shadow[i] = false;
				else
					lobj_Shadow[i] = rs.getObject(strShadows[i]);
			}

			obj_Model.addDataRow(lobj_Visible, lobj_Shadow);
		}

		} catch (SQLException e)
		{
			throw new JDataRuntimeException("SQLError ["+e.getSQLState()+"]", e);
		}

		if ( obj_Model == null )
		{
			classCols = new Class[strHeadings.length];
				for( int i=0; i<strHeadings.length; i++ )
					classCols[i] = String.class;
			obj_Model = new DCSTableModel(strHeadings, classCols);
		}
		return obj_Model;
	}
    /**
     * Builds a model with one shadow column, "object", which holds a BusinessObject generated from
     * each row. A "<M>name" spec calls a no-argument method declared on the entity's business
     * object class, and that method's return type becomes the column class. This builder knows no
     * <P> or <T> tags, so such specs go to the metadata lookup and fail there unless a column
     * carries that exact name.
     */
    public static DCSTableModel buildTM2(ResultSet rs, String[] strCols,EntityTable et, String[] strHeadings )
    {
		int local_max = max_table_rows;
		max_table_rows = -1;

		DCSTableModel obj_Model = null;
		Class[] classCols    = new Class[strCols.length];
		Class[] classShadows = new Class[1];
		Class cls = et.getBOClass();
		int count;
		try {
			ResultSetMetaData md = rs.getMetaData();

			for(int i=0;i<strCols.length;i++)
			{
				if ( strCols[i].startsWith("<M>") )
				{
					Method m;
					try
					{
						// getDeclaredMethod finds only methods declared on the class itself, not
						// inherited ones, so the method must be written in the entity's own
						// business object class.
						m = cls.getDeclaredMethod(strCols[i].substring(3));
					} catch (NoSuchMethodException e)
					{
						throw new JDataRuntimeException("Bad Method :"+strCols[i].substring(3), e);
					}
					classCols[i] = m.getReturnType();
				}
				else
				if ( strCols[i].startsWith("<B>") )
					classCols[i] = Boolean.class;
				else if ( strCols[i].startsWith("<BD2>") )
					classCols[i] = BigDecimal.class;
				else if ( strCols[i].equals("<U>") )
					classCols[i] = BigDecimal.class;
				else
				{
					try
					{
						int cpos = rs.findColumn(strCols[i]);
						int ctype = md.getColumnType(cpos);
						classCols[i] = convertSql2JavaType(ctype);
					} catch (Exception e)
					{
						throw new JDataRuntimeException("Error processing column [" + strCols[i] + "]", e);
					}
				}
			}
			classShadows[0] = et.getBOClass();
			//Okay Build my Model
			obj_Model = new DCSTableModel(strHeadings, classCols, new String[]{"object"}, classShadows );
			count = 0;

		} catch (SQLException e)
		{
			throw new RuntimeException("SQLException processing Metadata", e);
		}

		try {
		while ( rs.next() )
		{
			count++;
			if ( local_max > 0 )
			{
				if ( count > local_max ) break;
			}

			Object[] lobj_Visible = new Object[strCols.length];
			Object[] lobj_Shadow  = new Object[1];
			// The business object is generated before the visible cells, so <M> columns compute
			// from the object while other tags read the result set directly.
			BusinessObject B = et.generateBOfromRS(rs);
			lobj_Shadow[0] = B;

			for(int i=0;i<strCols.length;i++)
			{
				if ( strCols[i].startsWith("<M>") )
				{
					Method m;
					try
					{
						m = cls.getDeclaredMethod(strCols[i].substring(3));
					} catch (NoSuchMethodException e)
					{
						throw new JDataRuntimeException("Bad Method :"+strCols[i].substring(3)+"()", e);
					}
					try
					{
						lobj_Visible[i] = m.invoke(B);
					} catch (IllegalAccessException e)
					{
						throw new JDataRuntimeException("Bad Method Execution:"+strCols[i].substring(3), e);
					}
					catch (InvocationTargetException e)
					{
						throw new JDataRuntimeException("Bad Method Execution:"+strCols[i].substring(3)+" on class :"+cls.toString(), e);
					}
				}
				else if( strCols[i].startsWith("<B>") )
					lobj_Visible[i] = Helper.getNumericToBooleanValue( rs.getInt(strCols[i].substring(3)) );
				else if( strCols[i].equals("<U>") )
					lobj_Visible[i] = BigDecimal.valueOf(0);
				else if( strCols[i].startsWith("<BD2>") )
					lobj_Visible[i] = cast2BigDecimal(rs.getObject(strCols[i].substring(5)), 2);
				else
				{
					lobj_Visible[i] = rs.getObject(strCols[i]);
					if ( lobj_Visible[i] != null && lobj_Visible[i] instanceof String )
						lobj_Visible[i] = ((String) lobj_Visible[i]).trim();
				}
			}

			obj_Model.addDataRow(lobj_Visible, lobj_Shadow);
		}

		} catch (SQLException e)
		{
			throw new JDataRuntimeException("SQLError:", e);
		}

				if ( obj_Model == null )
		{
			classCols = new Class[strHeadings.length];
				for( int i=0; i<strHeadings.length; i++ )
					classCols[i] = String.class;
			obj_Model = new DCSTableModel(strHeadings, classCols);
		}
		return obj_Model;
    }

    /**
     * @param model
     * @param B
     */
    public final static void addShadowObject2TM(DCSTableModel model, BusinessObject B)
    {
        // Uses the column specs stored in the model, so the model must come from
        // buildTM(Collection, ...) or have had setColGens called on it.
        Object[] visible = buildVisibleFromObject(B, model.getColGens());
        Object[] shadow  = new Object[] { B };
        model.addDataRow(visible, shadow);
    }

    /**
     * Rebuilds every visible cell of one row from the business object in shadow column 0 and
     * writes the cells back one at a time with setValueAt; it throws if the model holds no column
     * specs or the row's shadow is null.
     */
    public final static void refreshDCSTableModelRow(DCSTableModel model, int row)
    {
        if ( model.getColGens() == null )
            throw new JDataRuntimeException("DCSTableModel does not contain and Refresh/Regen Information");

		BusinessObject shadow = (BusinessObject) model.getShadowValueAt(row, 0);
		if ( shadow == null )
		    throw new JDataRuntimeException("DCSTableModel has a null shadow at row "+row);

        Object[] visible = buildVisibleFromObject(shadow, model.getColGens());
        for(int i=0;i<visible.length;i++)
            model.setValueAt(visible[i], row, i);
    }

    /**
     * Finds rows by object identity (==), not equals, and refreshes only the first match. If no
     * row holds this exact instance, the object is appended, so a different instance of the same
     * record gets a row of its own.
     */
    public final static void refreshDCSTableModel(DCSTableModel model, BusinessObject object)
    {
        for(int row = 0; row < model.getRowCount(); row++)
        {
            BusinessObject c = (BusinessObject) model.getShadowValueAt(row, 0);
            if ( object == c )
            {
                refreshDCSTableModelRow(model, row);
                return;
            }
        }
        addShadowObject2TM(model, object);
    }

    /**
     * Visible cells come from the object's JDataRow: <B> reads a boolean, <M> calls a declared
     * no-argument method through reflection, <L> reads a lookup column, and anything else is a
     * plain column value with strings trimmed. Method lookup is repeated for every object and
     * column; nothing is cached.
     */
    private static Object[] buildVisibleFromObject(BusinessObject B, String[] strCols)
    {
        Object[] lobj_Visible = new Object[strCols.length];
        JDataRow JDR = B.getRow();
        Class C = B.getClass();
        
        for(int i=0;i<strCols.length;i++)
        {
            String col = strCols[i];
            if ( col.startsWith("<B>") )
            {
                // YES I WANT NEW Boolean OBJECT
                lobj_Visible[i] = new Boolean( JDR.getBoolean(strCols[i].substring(3)) );
            }
            else if ( col.startsWith("<M>") )
            {
                Method m;
                try
                {
                    m = C.getDeclaredMethod(col.substring(3));
                } catch (NoSuchMethodException e)
                {
                    throw new JDataRuntimeException("Bad Method :"+col.substring(3)+"()", e);
                }
                try
                {
                    lobj_Visible[i] = m.invoke(B);
                } catch (IllegalAccessException e)
                {
                    throw new JDataRuntimeException("Bad Method Execution:"+strCols[i].substring(3), e);
                }
                catch (InvocationTargetException e)
                {
                    throw new JDataRuntimeException("Bad Method Execution:"+strCols[i].substring(3)+" on class :"+C.toString(), e);
                }
            }
            else if ( col.startsWith("<L>"))
            {
                String lookupcol = col.substring(3);
                lobj_Visible[i] = JDR.getLookupCol(lookupcol);
            }
            else
            {
                lobj_Visible[i] = JDR.getColumnValue(col);
                if ( lobj_Visible[i] != null && lobj_Visible[i] instanceof String )
                    lobj_Visible[i] = ((String) lobj_Visible[i]).trim();
            }
        }
        return lobj_Visible;
    }


    /**
     * Column classes come from the entity's column metadata rather than from a result set, and <L>
     * columns are typed as Object. The specs are stored in the model as its column generators so
     * the refresh methods can rebuild rows later. The max_table_rows cap is not read here, so
     * every object in the collection becomes a row; the time the loop takes is printed to standard
     * output.
     */
    public static DCSTableModel buildTM(Collection list, String[] strCols, String[] strHeadings, EntityTable et)
    {
        DCSTableModel obj_Model = null;
        Class[] classCols = null;
        Class[] classShadows = null;
        String[] strShadows = new String[] {"object"};
        Class cls = et.getBOClass();
    
        //Okay lets build my TableModel;
        classCols = new Class[strCols.length];
        classShadows = new Class[1];
        classShadows[0] = cls;

        // first i need the types of the columns
        for(int i=0;i<strCols.length;i++)
        {
            String col = strCols[i]; 
            if ( col.startsWith("<B>") )
            {
                classCols[i] = Boolean.class;
            }
            else if ( col.startsWith("<M>") )
            {
                Method m;
                try
                {
                    m = cls.getDeclaredMethod(col.substring(3));
                } catch (NoSuchMethodException e)
                {
                    throw new JDataRuntimeException("Bad Method :"+strCols[i].substring(3), e);
                }
                classCols[i] = m.getReturnType();
            }
            else if ( col.startsWith("<L>"))
            {
                classCols[i] = Object.class;
            }
            else
            {
                // getColInfo supplies the Java type for a plain column name; the name must be a
                // column of the entity's table.
                classCols[i] = et.getColInfo(col).getJavaType();
            }
        }
    
        obj_Model = new DCSTableModel(strHeadings, classCols, strShadows, classShadows);
        obj_Model.setColGens(strCols);
    
        Iterator it = list.iterator();
        Instant objectLoopStart = Instant.now();
        while(it.hasNext())
        {
            BusinessObject B = (BusinessObject) it.next();
            Object[] lobj_Visible = buildVisibleFromObject(B, strCols);
            
            Object[] lobj_Shadow = new Object[strShadows.length];
            lobj_Shadow[0] = B;
            
            obj_Model.addDataRow(lobj_Visible, lobj_Shadow);
        }
        Instant objectEndLoop = Instant.now();
        System.out.println("Loop cost = " + Duration.between(objectLoopStart, objectEndLoop));
    
        if ( obj_Model == null )
        {
            classCols = new Class[strHeadings.length];
                for( int i=0; i<strHeadings.length; i++ )
                    classCols[i] = String.class;
            obj_Model = new DCSTableModel(strHeadings, classCols, strShadows, new Class[] {BusinessObject.class} );
            obj_Model.setColGens(strCols);
        }
        return obj_Model;
    }



    public static int getBooleanToNumericValue(boolean b)
    {
        // Gives 1 for true and 0 for false, the inverse of getNumericToBooleanValue below.
        return (b == true) ? 1 : 0;
    }

	public static boolean getNumericToBooleanValue(int i)
	{
		// Only 1 maps to true; 2, -1 or 0 all give false.
		return (i == 1) ;
	}

	public static void commaAppend(StringBuffer b, String add)
	{
		// The separator is written only when the buffer already has content, so adding "a" and
		// then "b" gives "a,b" with no leading comma.
		if ( b.length() > 0 ) b.append(',');
		b.append(add);
	}

    public static void sepAppend(StringBuffer b, String sep, String add)
    {
        if ( b.length() > 0 ) b.append(sep);
        b.append(add);
    }
    
	/**
	 * All three temporal SQL types map to java.util.Date, and CHAR and OTHER map to String. Any
	 * code not listed, such as FLOAT, REAL or BIT, throws, which makes buildTM fail on that
	 * column.
	 */
	public static Class convertSql2JavaType(int sqltype)
	{
		switch(sqltype){
			case java.sql.Types.BIGINT 		: return Long.class;
			case java.sql.Types.INTEGER 		: return Integer.class;
			case java.sql.Types.SMALLINT 	: return Short.class;
			case java.sql.Types.DECIMAL 	: return BigDecimal.class;
			case java.sql.Types.NUMERIC 	: return BigDecimal.class;
			case java.sql.Types.DOUBLE 		: return Double.class;
			case java.sql.Types.VARCHAR 	: return String.class;
			case java.sql.Types.TIMESTAMP 	: return Date.class;
			case java.sql.Types.DATE 		: return Date.class;
			case java.sql.Types.TIME 		: return Date.class;
			case java.sql.Types.BOOLEAN 		: return Boolean.class;
		    case java.sql.Types.CHAR 		: return String.class;
		    case java.sql.Types.OTHER 		: return String.class;
			default 						: throw new JDataRuntimeException("Don't know a type for "+ sqltype );
		}
	}

    public static int getSpinValue(JSpinner spin)
    {
        // The spinner must use a SpinnerNumberModel, or the cast fails; intValue truncates, so 2.7
        // comes back as 2.
        SpinnerNumberModel N = (SpinnerNumberModel) spin.getModel();

        return N.getNumber().intValue();
    }


    /**
     * Returns the master frame whenever one is set and ignores the component passed in; only when
     * no master frame is set does it log a warning and hand back the caller's component.
     */
    private static Component master(Component parent)
    {
        if ( master == null )
            warning("SystemInfo.master has not been set");
        else
            parent = master;
        return parent;
    }

	public static JFrame getMasterFrame()
	{
		// Null until setMasterFrame has been called.
		return master;
	}


	/***
	 * Create a display a info message box
	 */
	public static void msgBoxI(Component parent, String message, String title)
	{
		//No Disabling the parent of this box for the moment
		JOptionPane.showMessageDialog(master(parent), message, title, JOptionPane.INFORMATION_MESSAGE);
	}
	/***
	 * Create a display an error message box
	 */
	public static void msgBoxE(Component parent, String message, String title)
	{
		//No Disabling the parent of this box for the moment
		JOptionPane.showMessageDialog(master(parent), message, title, JOptionPane.ERROR_MESSAGE);
	}
	/***
	 * Create a display a warning message box
	 */
	public static void msgBoxW(Component parent, String message, String title)
	{
		//No Disabling the parent of this box for the moment
		JOptionPane.showMessageDialog(master(parent), message, title, JOptionPane.WARNING_MESSAGE);
	}

    public static void msgBox(Component parent, String message, String title, int messageType)
    {
        // Any type outside the five JOptionPane message constants is rejected before a dialog is
        // shown.
        if ( messageType != JOptionPane.ERROR_MESSAGE && 
        	 messageType != JOptionPane.INFORMATION_MESSAGE &&
        	 messageType != JOptionPane.WARNING_MESSAGE &&
        	 messageType != JOptionPane.QUESTION_MESSAGE &&
        	 messageType != JOptionPane.PLAIN_MESSAGE)
            throw new JDataRuntimeException("messageType must be one of JOptionPane.ERROR_MESSAGE, JOptionPane.INFORMATION_MESSAGE, JOptionPane.WARNING_MESSAGE, JOptionPane.QUESTION_MESSAGE or JOptionPane.PLAIN_MESSAGE");

		JOptionPane.showMessageDialog(master(parent), message, title, messageType);
    }
	
	public static boolean msgBoxOKCancel(Component parent, String message, String title)
	{
		//No Disabling the parent of this box for the moment
		if ( JOptionPane.showConfirmDialog(master(parent), message, title, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION )
			return true;
		else
			return false;
	}
	public static int msgBoxYesNoCancel(Component parent, String message, String title)
	{
		//No Disabling the parent of this box for the moment
		return JOptionPane.showConfirmDialog(master(parent), message, title, JOptionPane.YES_NO_CANCEL_OPTION);
	}
	public static int msgBoxYesNo(Component parent, String message, String title)
	{
		//No Disabling the parent of this box for the moment
		return JOptionPane.showConfirmDialog(master(parent), message, title, JOptionPane.YES_NO_OPTION);
	}
	/**
	 *
	 * Display a message box which accepts input
	 * returns null if cancelled
	 */
	public static String msgBoxInput(Component parent, String message, String initial)
	{
		//No Disabling the parent of this box for the moment
		String retval = JOptionPane.showInputDialog(master(parent), message, initial);
		// Cancel gives null, which is passed back as it is; otherwise the entered text is trimmed.
		if ( retval != null )
			retval = retval.trim();
		return retval;
	}

	/**
	 * Display a popup message box related to any exception
	 */
	public static void errorMessage(Component parent, Throwable e, String title)
	{
		//Not Killing Parent for the minute
		JOptionPane.showMessageDialog(master(parent), e.getMessage(), title, JOptionPane.ERROR_MESSAGE);
	}
	
	public static boolean isCausedByDuplicate(Throwable throwable)
	{
		// Looks only at the deepest cause, so a SQLException several wrappers down with error code
		// -346 still counts, while a SQLException that itself has a cause is judged by that cause
		// instead.
		Throwable root = getRootCause(throwable);
		if (root instanceof SQLException && ((SQLException)root).getErrorCode() == -346)
			return true;
		else 
			return false;
	}

	public static boolean cannotUpdateRow(Throwable throwable)
	{
		Throwable root = getRootCause(throwable);
		// Matches by message text on the root cause only, and only when that cause is a
		// SQLException.
		if (root instanceof SQLException && root.getLocalizedMessage().indexOf("Could not update a row in the table.") > -1)
			return true;
		else 
			return false;
	}

	/**
	 * Display a popup message box related to any exception with
	 * adding a logging feature.
	 */
	public static void errorMessageLogged(Component parent, Throwable e, String title)
	{
		//first log errors to the error logging service
		logErrorToErrorLoggingService(e, title);

		// Read before unwrapping; only the exact, case-sensitive value "YES" selects the report
		// dialog at the end.
		String emailErrors = Configuration.get("EmailErrors");
		
		// Everything is first sent to the error logging service, even ApplicationExceptions. One
		// layer of WrappedException is then removed, and an ApplicationException shows only its
		// own message and is logged at debug level. Otherwise the root cause is tested in order:
		// connection failures, internal errors, invalidated objects, AddressException and chained
		// ISAM messages each show their own dialog and return. Anything left shows the report
		// dialog or a plain error box.
		if ( e instanceof WrappedException ) 
		{
			e = ((WrappedException)e).getBase();
		}
		
		if ( e instanceof ApplicationException )
		{
			logger.debug(e.getLocalizedMessage(), e);
			JOptionPane.showMessageDialog(master(parent), e.getLocalizedMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		//Not Killing the 'Parent' just yet
		logger.error(title, e);

		// Built from the unwrapped exception, not the root cause: its class name on one line and
		// its message on the next.
		String message = e.getClass().toString() + "\n" +  e.getMessage();
		Throwable throwable = getRootCause(e);
		if(throwable.getLocalizedMessage() != null)
		{
			//JDBC 
			if(throwable.getLocalizedMessage().indexOf("com.informix.asf.IfxASFException") >= 0)
			{
				JOptionPane.showMessageDialog(master(parent), "Error attempting to communicate with the database!\n" + 
						"Please ensure all network connections are in place and try again.", "Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			else if (throwable instanceof SQLException && throwable.getLocalizedMessage().indexOf("System or internal error") >= 0)
			{
				// This branch parents the dialog to getMasterFrame() directly, so when no master
				// frame is set the caller's component is not used.
				JOptionPane.showMessageDialog(getMasterFrame(), "Error attempting to communicate with the database!\n" +
						"Please restart the application and try again.", "Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
			else if (throwable.getLocalizedMessage().indexOf("Object is now INVALID") >= 0)
			{
				JOptionPane.showMessageDialog(master(parent), throwable.getLocalizedMessage() + "\n" + "That data has been deleted by another user!", "Error!", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		// Checked outside the message test above, so it applies even when the root cause has no
		// message.
		if (throwable instanceof AddressException)
		{
			msgBoxE(getMasterFrame(), "This is an internal report and cannot be sent to external recipients!\n\n"
					+throwable.getLocalizedMessage()+"\n\n ", "Error!");
			logger.error(throwable.getLocalizedMessage(), throwable);
			return;
		}
		
		if ( throwable instanceof SQLException )
		{
			// For PostgreSQL errors the server's severity, detail, message and SQL state are
			// logged before the generic error code.
			if ( throwable instanceof PSQLException && ((PSQLException) throwable).getServerErrorMessage() != null )
			{
				ServerErrorMessage msg = ((PSQLException) throwable).getServerErrorMessage();
				logger.error("PG ERROR: " + msg.getSeverity()+" "+msg.getDetail()+" "+msg.getMessage()+" "+msg.getSQLState());
			} 
			
			logger.error("SQL Error: " + ((SQLException)throwable).getErrorCode());
			// Walks the getNextException chain and logs each entry; the first one whose message
			// starts with "ISAM" is shown on its own and ends handling.
			for (SQLException sql = ((SQLException) throwable).getNextException(); sql != null; sql = sql.getNextException())
			{
				logger.error("Next exception: ", sql);
				if ( sql.getLocalizedMessage().startsWith("ISAM") )
				{
					msgBoxE(getMasterFrame(), sql.getLocalizedMessage(), "Error!");
					return;
				}
			}
		}

		if ("YES".equals(emailErrors))
		{
			new DlgErrorReported(title, e.getMessage(), e).showMe();
		}
		else
		{
			JOptionPane.showMessageDialog(master(parent), message, title, JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Prints the full stack trace into a string and saves it with the application version, the
	 * current time and the operator. Any Throwable raised while saving is caught and logged
	 * through java.util.logging, so a failing report never stops the error dialog from showing.
	 */
	private static void logErrorToErrorLoggingService(Throwable e, String title)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String stackTrace = sw.toString(); 

		try {
		ErrorLoggingServiceDAO dao = new ErrorLoggingServiceDAO();
		dao.setApplicationName("EasiHire ");
		dao.setApplicationVersion(DcsFormMain.myVersion);
		dao.setCause(stackTrace);
		dao.setDateCreated(new Date());
		dao.setMessage("Operator : " + SystemInfoDCSCommon.getOperator());
		dao.setPlatform("Windows");
			dao.save();
		} catch (Throwable ex) {
			Logger.getLogger(Helper.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Returns the deepest cause of the throwable, the throwable itself if it has
	 * no cause, or null if the throwable is null.
	 * E.g. If it is a RuntimeException (subclass of Exception) that caused an SQLException
	 * then the method will return the SQLException object.
	 */
	public static Throwable getRootCause(Throwable throwable)
	{
		// Recurses once per link in the cause chain.
		if (throwable == null) return null;
		if (throwable.getCause() != null)
			return getRootCause(throwable.getCause());
		return throwable;
	}
	
	/**
	 * Null counts as empty, a longer string is cut to len characters, and a shorter one gets
	 * trailing spaces: pad("abc", 5) gives "abc  " and pad("abcdef", 4) gives "abcd".
	 */
	public static String pad(String string, int len)
	{
		String result = null;
		if (string == null) string = "";

		if (string.length() >= len)
	    	result = string.substring(0,len);
		else
		{
    		int iLen = string.length();
			result = string + BLANK.substring(0,len-iLen);
		}

		return result;
	}

	/**
	 * Adds leading zeros from a fixed run of zeros: pad0("42", 5) gives "00042". A string already
	 * at len or longer comes back unchanged, not truncated.
	 */
	public static String pad0(String string, int len)
	{
		if (string.length() >= len) return string;

		String ZEROS 	= "0000000000000000000000000000";
		int iLen = string.length();
		return (ZEROS.substring(0, len - iLen)) + string;
	}





	/**
	 * Compares by identity (==), not equals; a null list logs a warning and gives false.
	 */
	public static boolean listContainsObject(List items, Object obj)
	{
		if ( items == null )
			warning("Null List passed to Helper.listContainsObject()");
		else
			for(Iterator i = items.iterator(); i.hasNext();)
				if ( i.next() == obj ) return true;
		return false;
	}

	/**
	 * Compares by identity like listContainsObject and returns the first matching index, or -1
	 * when nothing matches or the list is null.
	 */
	public static int listPositionObject(List items, Object obj)
	{
		if ( items == null )
			warning("Null List passed to Helper.listContainsObject()");
		else
			for(int i=0;i<items.size();i++)
				if ( items.get(i) == obj )
					return i;
		return -1;
	}

	//RETURNS THE DATE DIFF BETWEEN TO AS FROM IN DAYS...
	public static int dateDiffDays(Date from, Date to)
	{
		// Both dates go into default-time-zone calendars and DateDiff.daysUntil does the counting;
		// unlike dateDiffDays2 there is no null check.
		GregorianCalendar gcFrom = new GregorianCalendar();
		gcFrom.setTime(from);

		GregorianCalendar gcTo = new GregorianCalendar();
		gcTo.setTime(to);
		
		return DateDiff.daysUntil(gcFrom, gcTo);
		
	}




	/**
	 * Absolute difference in whole days between the two dates, 0 if either is null
	 */
	public static int dateDiffDaysOLD(Date from, Date to)
	{
		if ( from == null || to == null )  return 0;
		// Integer division by 86400000, the milliseconds in a day, counts whole days since the
		// epoch in UTC, so two times on either side of UTC midnight differ by 1 even when they are
		// two hours apart.
		long lfrom 			   = from.getTime()/86400000L; 
		long lto   			   = to.getTime()/86400000L;
		int	 days;

		// Subtracting in whichever order is positive makes the result the same whatever order the
		// arguments come in.
		if ( lto > lfrom )
		{
			long ans = lto - lfrom;
			days = (int) ans;
			
		}
		else
		{
			long ans = lfrom - lto;
			days = (int) ans;
		}//end if..

			return days;
	}
	public static int dateDiffDays2(Date from, Date to)
	{
		// A signed result, to minus from, so an earlier to gives a negative count; null on either
		// side gives 0.
		if(from != null && to != null)
		{
			long lfrom = (from.getTime())/86400000L;
			long lto = (to.getTime())/86400000L;
			return (int) (lto - lfrom);
		}
		return 0;

	}


	/**
	 * List index i holds the trimmed description of the i-th object, and the shadow map links
	 * Integer i back to that object; the combo model relies on the two staying aligned.
	 */
	public static DCSComboBoxModel buildCBM(Collection list, String desccol)
	{
		HashMap shadow = new HashMap();
		Vector data 		= new Vector();

		//build mine from Model
		int index=0;
		Iterator it = list.iterator();
		while( it.hasNext() )
		{
			BusinessObject B = (BusinessObject) it.next();
			data.add(index, B.getRow().getString(desccol).trim());
			shadow.put(new Integer(index), B);
			index++;
		}
		return new DCSComboBoxModel(data, shadow);
	}

/**
 * Runs through executeQuery(String), so double-quote replacement applies. A null description
 * becomes an empty string, the shadow value is the raw object from shadowcol, and the finally
 * block closes the result set and its statement even when reading fails.
 */
public static final DCSComboBoxModel buildDCSComboFromSQL(
		String sql,
		String desccol,
		String shadowcol
		)
{
		HashMap shadow = new HashMap();
		Vector data 	 = new Vector();
		int index=0;
		ResultSet rs = null;
		try{
			rs = Helper.executeQuery(sql);
			while(rs.next())
			{
				String d = rs.getString(desccol);
				if ( d == null ) d = "";
				data.add(index, d.trim());
				shadow.put( new Integer(index), rs.getObject(shadowcol) );
				index++;
			}
		} catch(SQLException e)
		{
			throw new JDataRuntimeException("SQL Exception",e);
		}
		finally
		{
			Helper.killResultSetandStatement(rs);
		}
     
	return new DCSComboBoxModel(data,shadow);
}

public void endEditing(JTable table)
{
	try
	{
		// Asking JTable to edit a cell that does not exist makes it try to stop any current cell
		// editor first, committing the pending value; any exception is ignored.
		table.editCellAt(-1,-1);
	}
	catch(Exception e)
	{
	}
}
	
public static final BigDecimal sumBigDecimalColumn(TableModel tm, int col)
	{
		// Only BigDecimal cells are added, so Integer or Double cells are skipped; starting at
		// 0.00 keeps at least two decimal places, so 1.5 and 2 give 3.50.
		BigDecimal total = new BigDecimal("0.00");
		int rows = tm.getRowCount();
		
		for(int crow=0;crow<rows;crow++)
		{
			Object val = tm.getValueAt(crow,col);
			if ( val instanceof java.math.BigDecimal )
			{
				total = total.add((BigDecimal) val);
			}
		}
		return total;
	}

/**
 * Groups rows by the value in the groupby column and sums every numeric cell per column within
 * each group. One total row per group is then appended, with the original rows left in place. For
 * groups A (10 and 5) and B (7) it appends an A row holding 15.00 and a B row holding 7.00, sorted
 * by group value. Non-numeric columns stay null in the total rows.
 */
public final static void sumTableModel(DefaultTableModel tm, int groupby, int totalcol, String totaltext, int[] nullColls)
{
	int cols = tm.getColumnCount();
	int rows = tm.getRowCount();
	HashMap totals = new HashMap();
	
	for( int crow=0; crow<rows; crow++)
	{
		Object groupval = tm.getValueAt(crow, groupby);
		
		if ( groupval == null )
		{
			throw new JDataRuntimeException("null value for groupby found on row "+crow);
		}
		
		HashMap rowtotals = (HashMap) totals.get(groupval);
		
		if ( rowtotals == null )
		{
			rowtotals = new HashMap();
			totals.put(groupval, rowtotals);
		}
		
		for(int ccol=0; ccol<cols; ccol++)
		{
			
			Object cellvalue = tm.getValueAt(crow, ccol);
			if ( cellvalue != null )
				if ( cellvalue instanceof BigDecimal || Number.class.isAssignableFrom(cellvalue.getClass()) )
				{
					Integer Iccol = new Integer(ccol);
					BigDecimal ctot = (BigDecimal) rowtotals.get(Iccol);
					if ( ctot == null )
					{
						// Starting each total at scale 2 means every summed column shows at least
						// two decimal places.
						ctot = BigDecimal.valueOf(0, 2);
						rowtotals.put(Iccol,ctot);
					}
					if ( cellvalue instanceof BigDecimal )
						ctot = ctot.add((BigDecimal) cellvalue);
					else
					{
						BigDecimal bdvalue = new BigDecimal(cellvalue.toString());
						ctot = ctot.add(bdvalue);
					}
					rowtotals.put(Iccol, ctot);
				}
		}
	}

	
	Vector v = new Vector( totals.keySet() );
    // Sorting needs group values that are Comparable with one another; mixed types in the groupby
    // column throw here.
    Collections.sort(v);
    Iterator it = v.iterator();
    
	while( it.hasNext() )
	{
      	Object[] newrow = new Object[cols];
       	Object groupval = it.next();
       	HashMap rowtots = (HashMap) totals.get(groupval);

		if ( rowtots == null ) 
			throw new JDataRuntimeException("Internal Error: null rowtotal found");

      	Iterator tots = rowtots.entrySet().iterator();
       	while(tots.hasNext())
       	{
			Map.Entry entry = (Map.Entry) tots.next();
			int col 		= ((Number) entry.getKey()).intValue();
			Object cellval 	= entry.getValue();
			newrow[col] 	= cellval;
		}
		
		if ( nullColls != null )
		{
			for(int i=0;i<nullColls.length;i++)
				newrow[nullColls[i]] = null;
		}
			
		// Written after the nullColls loop, so the label and the group value survive even when
		// their columns are listed for clearing.
		newrow[totalcol] 	= totaltext;
		newrow[groupby]    	= groupval;
	    tm.addRow(newrow);
 	}
}







/**
 * Joins each row's group-column values, trimmed, with "+", using "<NULL>" for null cells, so
 * values "A " and 3 give the key "A+3". It sums the numeric non-group cells per key, then replaces
 * every row of the model with one row per key, ordered by HashMap iteration rather than sorted.
 * Non-numeric, non-group columns come out null.
 */
public final static void sumTableModel2(DefaultTableModel tm, int[] groupby)
{
  int cols = tm.getColumnCount();
  int rows = tm.getRowCount();
  
  int nogroupcols = groupby.length;
  HashMap totals = new HashMap();
  
  for( int crow=0; crow<rows; crow++)
  {
    
    //GENERATE KEY FOR ALL GROUP COLUMNS
    
    StringBuffer SB = new StringBuffer();
	Object O = null;

    for(int i=0;i<nogroupcols;i++)
    {
	O = tm.getValueAt(crow, groupby[i]);
	if ( O == null ) O = new String("<NULL>"); 
      sepAppend(SB, "+", O.toString().trim());
    }
    String groupval = SB.toString();

    HashMap rowtotals = (HashMap) totals.get(groupval);
    
    if ( rowtotals == null )
    {
      rowtotals = new HashMap();
      totals.put(groupval, rowtotals);
    }
    
    for(int ccol=0; ccol<cols; ccol++)
    {
      Integer Iccol = new Integer(ccol);
      Object cellvalue = tm.getValueAt(crow, ccol);
      
      boolean key = false;
      for(int x=0;x<groupby.length;x++)
      {
      	if ( groupby[x] == ccol ) 
      	{
      		key = true;
      		break;
      	}
      }
      if ( key )
      {
      	// Group cells are overwritten on every row, so each result row keeps the cell objects of
      	// the last row seen in that group.
      	rowtotals.put(Iccol,cellvalue);
      }
      else
	if ( cellvalue != null )
	if ( cellvalue instanceof BigDecimal || Number.class.isAssignableFrom(cellvalue.getClass()) )
	{
	  BigDecimal ctot = (BigDecimal) rowtotals.get(Iccol);
	  if ( ctot == null )
	  {
	    ctot = BigDecimal.valueOf(0, 2);
	    rowtotals.put(Iccol,ctot);
	  }
	  if ( cellvalue instanceof BigDecimal )
	    ctot = ctot.add((BigDecimal) cellvalue);
	  else
	  {
	    BigDecimal bdvalue = new BigDecimal(cellvalue.toString());
	    ctot = ctot.add(bdvalue);
	  }
	  rowtotals.put(Iccol, ctot);
	}
    }
  }
  
  
  Vector v = new Vector( totals.keySet() );
  
  // Rows are cleared only now, because the loop above still had to read them.
  tm.setRowCount(0);
    
  Iterator it = v.iterator();
  
  while( it.hasNext() )
  {
    Object[] newrow = new Object[cols];
    Object groupval = it.next();
    HashMap rowtots = (HashMap) totals.get(groupval);
    
    if ( rowtots == null )
      throw new JDataRuntimeException("Internal Error: null rowtotal found");
    
    Iterator tots = rowtots.entrySet().iterator();
    while(tots.hasNext())
    {
      Map.Entry entry = (Map.Entry) tots.next();
      int col 	  = ((Number) entry.getKey()).intValue();
      Object cellval 	= entry.getValue();
      newrow[col] 	= cellval;
    }
    
    tm.addRow(newrow);
  }
}






    /**
     * Method cast2BigDecimal
     *
     * Takes the object and tries to return a BigDecimal to the scale placed in the call.
     * null gives null, a value that is not a number gives zero
     */
    public static final BigDecimal cast2BigDecimal(Object o, int scale)
    {
        // BigDecimals are rescaled with half-up rounding. A Double is multiplied by 10 to the
        // power of scale and rounded, so 12.3456 at scale 2 becomes 1235 and then 12.35. Other
        // Numbers use longValue, so a Float 1.9 becomes 1, and an Integer 7 at scale 2 becomes 700
        // and then 7.00. Anything that is not a number gives zero at scale 0.
        if ( o == null ) return null;
        
        long multiplier = 1;
        switch ( scale )
        {
            case 0: multiplier = 1;
                    break;
            case 1: multiplier = 10;
                    break;
            case 2: multiplier = 100;
                    break;
            case 3: multiplier = 1000;
                    break;
            case 4: multiplier = 10000;
                    break;
            // Scales above 4 fall back to Math.pow, so scale 6 gives a multiplier of 1000000.
            default: multiplier = (long) Math.pow(10, scale);
        }
        
        if ( o instanceof BigDecimal )
            return ((BigDecimal)o).setScale(scale, BigDecimal.ROUND_HALF_UP);

        if ( o instanceof java.lang.Double )
        {
            Double D = (Double) o;
            D = new Double(D.doubleValue() * multiplier);
            long val = Math.round(D.doubleValue());
            return BigDecimal.valueOf(val, scale);
        }

        if ( Number.class.isAssignableFrom(o.getClass()) ) //works for Integers, Long and Small INTs
        {
            Number N = (Number) o;
            long val = N.longValue() * multiplier;
            return BigDecimal.valueOf(val, scale);
        }

        return BigDecimal.valueOf(0);
    }
		

    /**
	 * <b>killResultSet</b>
	 **/
    public static void killResultSet(ResultSet rs)
    {
        // Null is ignored and a close failure is logged as a warning instead of thrown, which lets
        // these kill methods run in finally blocks without hiding an earlier exception.
        try {
        	if ( rs != null )
        		rs.close();
        }
        catch (SQLException E)
        {
				warning("Error Killing ResultSet [" + E.getMessage() + "]");
        }
    }

    public static void killPreparedStatement(PreparedStatement ps)
    {
        try {
        	if ( ps != null )
        		ps.close();
        }
        catch (SQLException e)
        {
			warning("Error Killing PreparedStatement [" + e.getMessage() + "]");
        }
    }

    /**
	 * <b>killStatement</b>
	 **/
    public static void killStatement(Statement s)
    {
        try {
        	if ( s != null )
        		s.close();
        }
        catch (SQLException e)
        {
			warning("Error Killing Statement [" + e.getMessage() + "]");
        }
    }

    /**
	 * Method killResultSetandStatement
	 */
	public static void killResultSetandStatement(ResultSet rs)
	{
    	// The statement is fetched before the result set is closed, because JDBC result set
    	// methods fail once it is closed; the statement is then closed in finally even when
    	// closing the result set fails.
    	if (rs == null) return;

        Statement stat = null;

        try {
			stat = rs.getStatement();
        	
        	rs.close();
        } catch (SQLException E)
        {
				warning("Error Killing ResultSet [" + E.getMessage() + "]");
        }
        finally
        {
        	close(stat);
        }
	}


	/**displays a DefaultTableModel on System.out**/
	public static void displayTable(TableModel tm)
	{
	    // Prints the model to standard output with one width per column: the largest of 2, the
	    // header length, the longest value, and "<NULL>" for nulls, plus 2. For a header "Qty"
	    // over the values 5 and 120 that gives 3 + 2 = 5. Numbers are right-aligned and everything
	    // else left-aligned, and each row starts with its index padded to the digit count plus 2.
	    if ( tm == null ) return;

            String nullStr = "<NULL>";

            int rowNumberWidth = new String(tm.getRowCount()+"").length()+2;
            //work out the maximum length for each column
            int[] widths = new int[tm.getColumnCount()];
            for(int col=0;col<widths.length;col++) widths[col] = 2;
            for(int col=0;col<widths.length;col++)
            {
            	widths[col] = Math.max(widths[col], tm.getColumnName(col)==null ? nullStr.length() : tm.getColumnName(col).length());
            }


      	    for(int col=0;col<tm.getColumnCount();col++)
	    {
	      for(int row = 0; row<tm.getRowCount(); row++)
	      {
	      	Object O = tm.getValueAt(row, col);
	      	if ( O == null )
	      	{
	      		widths[col] = Math.max(widths[col], nullStr.length());
	      	}
            else
		{
			widths[col] = Math.max(widths[col], (O.toString()).length());
	      	}
            }
	      widths[col]+=2;
	    }

	    StringBuffer headerLine = new StringBuffer();
	    String rowHeaderSpacer = "";
	    // The spacer is three characters wider than the row-number field so the header lines up
	    // after the " : " that follows each row number.
	    while( rowHeaderSpacer.length() < rowNumberWidth+3 )
	    	rowHeaderSpacer = rowHeaderSpacer + " ";
	    headerLine.append(rowHeaderSpacer);




	    for(int col=0;col<tm.getColumnCount();col++)
	    {
	      Object O = tm.getColumnName(col);
	      String objAsString = "";
	      if (O == null)
	      	objAsString = nullStr;
	      else
	      	objAsString = O.toString();
	      headerLine.append(" ");
	      headerLine.append(objAsString);
	      int padding = widths[col]-objAsString.length();
	      for(int i=0;i<padding;i++)
	      {
	      	headerLine.append(" ");
	      }
	      headerLine.append(",");
	    }

	    System.out.println(headerLine.toString());



	    for(int row = 0; row<tm.getRowCount(); row++)
	    {
	      StringBuffer line = new StringBuffer();
	      for(int col=0;col<tm.getColumnCount();col++)
	      {
	     	 Object O = tm.getValueAt(row, col);
	     	 String objAsString = "";
	     	 if (O == null)
	     	 	objAsString = nullStr;
	     	 else
	     	 	objAsString = O.toString();

		     if (O instanceof Number)
		     {
		     	line.append(" ");
		     	int padding = widths[col]-objAsString.length();
		     	for(int i=0;i<padding;i++)
		     	{
		     		line.append(" "); //pad left
		     	}
		     	line.append(objAsString); //right align
		     	line.append(",");
		     }
		     else
		     {
		     	line.append(" ");
		     	line.append(objAsString); //left align
		     	int padding = widths[col]-objAsString.length();
		     	for(int i=0;i<padding;i++)
		     	{
		     		line.append(" "); //pad right
		     	}
		     	line.append(",");
		     }
	      }
	      String rowStr = row+"";
	      while( rowStr.length() < rowNumberWidth )
	      	 rowStr = rowStr + " ";
	      System.out.println(rowStr+" : " + line.toString());
	    }
	}



	/**
	 * Prints each row as comma-separated visible values with their class names, then the shadow
	 * values after a :SHADOW: marker.
	 */
	public static void displayDCSTable(DCSTableModel tm)
	{
		if ( tm == null )
		{
			System.out.println("TableModel is null");
			return;
		}
		
		for(int row = 0; row<tm.getRowCount(); row++)
	    {
	      StringBuffer line = new StringBuffer();
	      for(int col=0;col<tm.getColumnCount();col++)
	      {
	      	 Object O = tm.getValueAt(row, col);
	      	 String desc = "";
	      	 
	      	 if ( O == null )
	      	 	desc = "<NULL>";
	      	 else
	      	 	desc = O.toString() +"("+O.getClass().toString()+")";
	      	 commaAppend(line, desc);
	      }
	      line.append(" :SHADOW: ");
	      for(int col=0;col<tm.getShadowColumnCount();col++)
	      {
	      	 Object O = tm.getShadowValueAt(row, col);
	      	 if ( O == null ) O = new String("<NULL>");
	      	 commaAppend(line, O.toString());
	      }
	      System.out.println("."+row+" : " + line.toString());
	    }
	}

	public static String getLogFileUsed()
	{
		return logFileUsed;
	}
	public static void setLogFileUsed(String filename)
	{
		logFileUsed = filename;
	}
	
	/**
	 * Compares only the day-of-year numbers, not the year, between the file's last-modified time
	 * and now.
	 */
	private static boolean isAppendedLogFile(String aFile)
	{
		GregorianCalendar fileTime = new GregorianCalendar();
		GregorianCalendar currentTime = new GregorianCalendar();
		boolean APPEND = false;
		
		File chkFile = new File(aFile);
		fileTime.setTimeInMillis(chkFile.lastModified());

		if (fileTime.get(Calendar.DAY_OF_YEAR) == currentTime.get(Calendar.DAY_OF_YEAR))
			APPEND =true;

		return APPEND;
	}


    /**
     * A null model gives ZERO, and a column index past the last column throws. BigDecimals are
     * added as they are; other Numbers go through toString, so a Double 0.1 adds exactly 0.1.
     * Non-numeric cells are logged and skipped, and null cells are skipped silently.
     */
    public static BigDecimal sumTMColumn(TableModel tm, int col)
	{
		//SimpleSimple for efficency
		if (tm == null) return ZERO;
		if ( col > tm.getColumnCount() - 1 )
			throw new JDataRuntimeException("Cannot sum by column "+col+" TableModel colums = "+tm.getColumnCount());

		BigDecimal total = ZERO;
		for(int row = 0; row<tm.getRowCount(); row++)
		{
		 Object O = tm.getValueAt(row, col);
		 if ( O != null )
		 {
		   	if ( O instanceof BigDecimal )
				total = total.add( (BigDecimal) O);
		   	else if ( Number.class.isAssignableFrom(O.getClass()) ) //works for Integers, Longs, Small INTs and Doubles
		   	{
		   		Number N = (Number) O;
		   		total = total.add(new BigDecimal(N.toString()));
			}
			else
			{
				warning("asked to sum ["+O.toString()+"] Class = "+ O.getClass().toString());
			}
		 }
		}
		return total;
	}
	


	public static void fixTable(JTable table)
	{
		// An empty override map means every column falls back to the class-based widths in
		// fixTable(JTable, HashMap).
		fixTable(table, new HashMap());
	}

	public static void packTable(JTable table, int margin)
    {
        for (int c=0; c<table.getColumnCount(); c++) {
            packColumn(table, c, margin);
        }
    }

    /**
     * Sets the preferred width to the widest of the rendered header and every rendered cell, plus
     * margin on each side; rendering through the table's own renderers makes the width follow the
     * current font. Minimum and maximum widths stay as they were.
     */
    public static void packColumn(JTable table, int columnIndex, int margin)
    {
        TableModel model = table.getModel();
        TableColumnModel colModel = table.getColumnModel();
        TableColumn col = colModel.getColumn(columnIndex);
        int width = 0;

        // Get width of column header
        TableCellRenderer renderer = col.getHeaderRenderer();
        if (renderer == null) {
            renderer = table.getTableHeader().getDefaultRenderer();
        }
        Component comp = renderer.getTableCellRendererComponent(
            table, col.getHeaderValue(), false, false, 0, 0);
        width = comp.getPreferredSize().width;

        // Get maximum width of column data
        for (int r=0; r<table.getRowCount(); r++) {
            renderer = table.getCellRenderer(r, columnIndex);
            comp = renderer.getTableCellRendererComponent(
                table, table.getValueAt(r, columnIndex), false, false, r, columnIndex);
            width = Math.max(width, comp.getPreferredSize().width);
        }

        // Add margin
        width += 2 * margin;
        // Set the width
        col.setPreferredWidth(width);
    }



	/*
	 * The column number (or BD) followed by the width for that column
	 */
	private static void addCols2HashMap(HashMap hash, String vals)
	{
		// Expects a "col=width" pair such as "3=80", stored as Integer 3 mapped to 80; "BD=120" is
		// stored under the String key "BD". Malformed pairs are logged and skipped.
		StringTokenizer stk = new StringTokenizer(vals, "=");
		if ( stk.countTokens() != 2 )
		{
			warning("Invalid fixtable instruction (unable to parse) ["+vals+"]");
			return;
		}
		try
		{
			String strCol   = stk.nextToken();
			String strWidth = stk.nextToken();
			Object col = null;
			if ( strCol.equals("BD") ) col = strCol;
			else col = new Integer( strCol );

			Integer width  = new Integer(strWidth);
			hash.put(col, width);
		}catch(NumberFormatException e)
		{
			warning("Invalid fixtable instruction (invalid numeric format) ["+vals+"]");
			return;
		}
	}


	/**
	 * Takes comma-separated pairs, so "0=40,BD=120" fixes column 0 at 40 and sets 120 as the width
	 * of BigDecimal columns.
	 */
	public static void fixTable(JTable table, String cols)
	{
		HashMap hash = new HashMap();
		
		StringTokenizer stk = new StringTokenizer(cols, ",");
		
		while(stk.hasMoreTokens())
		{
			String pair = stk.nextToken();
			addCols2HashMap(hash, pair);
		}
		fixTable(table, hash);
	}



	/**
	 * Setting minimum and maximum to the same size and turning off resizing pins the column at
	 * that width.
	 */
	public static final void lockColWidth(JTable table, int col, int size)
	{
		TableColumn column = table.getColumnModel().getColumn(col);
		column.setMaxWidth(size);
		column.setMinWidth(size);
		column.setResizable(false);
	}
	
	
	/**
	 * Overridden columns are pinned at the given width. The rest are first fitted to their header
	 * and then pinned by column class: Boolean 60, Date 90, BigDecimal the "BD" width or 100,
	 * Integer 90. Other classes keep their fitted, resizable width. The class test uses ==, so a
	 * model that reports a subclass of these types gets no fixed width.
	 */
	public static void fixTable(JTable table, HashMap columnOverride)
	{
		int table_bd_width = 100;
		// The "BD" entry must hold an Integer, or the cast fails.
		Integer bdwidth = columnOverride == null ? null : (Integer) columnOverride.get("BD");
		if ( bdwidth != null )
			table_bd_width = bdwidth.intValue();

		for(int col=0;col<table.getColumnCount();col++)
        {

			TableColumn column = table.getColumnModel().getColumn(col);
			if ( columnOverride != null && columnOverride.containsKey(new Integer(col)) )
			{
				Integer size = (Integer) columnOverride.get(new Integer(col));
				column.setMaxWidth(size.intValue());
				column.setMinWidth(size.intValue());
				column.setResizable(false);
			}
	        else
	        {
				Class colclass = table.getColumnClass(col);
				column.sizeWidthToFit();
				
				if ( colclass == java.lang.Boolean.class )
				{
					column.setMaxWidth(60);
					column.setMinWidth(60);
					column.setResizable(false);
				}
				else if ( colclass == java.util.Date.class )
				{
					column.setMaxWidth(90);
					column.setMinWidth(90);
					column.setResizable(false);
				}
				else if ( colclass == java.math.BigDecimal.class )
	  	        {
					column.setMaxWidth(table_bd_width);
					column.setMinWidth(table_bd_width);
					column.setResizable(false);
				}
				else if ( colclass == java.lang.Integer.class )
				{
					column.setMaxWidth(90);
		 		    column.setMinWidth(90);
					column.setResizable(false);
				}
	        }
		}
	}

	/**
	 * Take the data vector of newModel and adds it onto the orig model
	 * @param orig - Table which needs appending to
	 * @param newModel - Table which will be used to append
	 */
	public static void appendModel(DCSTableModel orig, DCSTableModel newModel)
	{
		// Adds each row's data vector together with the shadow row at the same index, so
		// newModel's shadow table must have at least as many rows as its data.
		for (int row = 0; row < newModel.getRowCount(); row++)
		{
			Vector addrow = newModel.getDataVector().elementAt(row);
			Vector shadow = newModel.getShadowTable().getDataVector().elementAt(row);
			orig.addDataRow(addrow, shadow);
		}
	}

	/**
	 * Take the data vector of addOnModel and adds it onto the origModel, grouping where required.
	 * The group is specified by the 'groupBy' parameter and must be in the format '0,1,2' meaning
	 * 0,1 and 2 columns. All non-null columns will be summed up, except the 'groups' columns.
	 * If there are columns you DONT wish to sum, specify them in the 'dontSum' parameter in
	 * the same format as above (0,1,2).
	 * @param origModel - Table which needs appending to
	 * @param addOnModel - Table which will be used to append
	 * @param groupBy - Group columns
	 * @param dontSum - Dont sum these columns
	 */
	public static void appendAndGroupModel(DCSTableModel origModel, DCSTableModel addOnModel, String groupBy, String dontSum)
	{
		// Merges addOnModel into origModel by group key. An add-on row whose key already exists
		// adds its summable columns into that row; any other add-on row is appended and
		// registered, so later add-on rows with the same key merge into it. If orig holds key "-A"
		// with amount 10 and the add-on holds "-A" with 5 and "-B" with 3, the A row becomes 15
		// and a B row is appended.
		if (origModel.getColumnCount() != addOnModel.getColumnCount())
			throw new JDataRuntimeException("Tables for 'appendAndGroupModel' must be of"+
			          " the same format");
		// "0,2" becomes the Integers 0 and 2; an empty dontSum string gives an empty list, so
		// every non-group column is summed.
		Vector groupByCols = seperateString(groupBy, ",", Integer.class);
		Vector dontSumCols = seperateString(dontSum, ",", Integer.class);

		//make original keys
		HashMap originalKeys = new HashMap();
		// If origModel holds the same key on several rows, the map keeps the last of them, and
		// merges go into that row.
		for (int row = 0; row < origModel.getRowCount(); row++)
		{
			String key = generateTableKey(origModel, row, groupByCols);
			originalKeys.put(key, new Integer(row));
		}

		//make 'addOn' keys, one per row
		Vector addOnKeys = new Vector();
		for (int row = 0; row < addOnModel.getRowCount(); row++)
		{
			String key = generateTableKey(addOnModel, row, groupByCols);
			addOnKeys.add(key);
		}

		//now go through and sum and append
		for (int addOnRow = 0; addOnRow < addOnKeys.size(); addOnRow++)
		{
			String key = (String)addOnKeys.get(addOnRow);
			if (originalKeys.containsKey(key))//if 'key' already exist, then sum the columns together
			{
				int originalRow = ((Integer)originalKeys.get(key)).intValue();

				//now loop throw the cols
				for (int col = 0; col < origModel.getColumnCount(); col++)
				{
					if (!(groupByCols.contains(new Integer(col))) && !(dontSumCols.contains(new Integer(col))))
					{
						Object origValue = origModel.getValueAt(originalRow, col);
						Object addOnValue = addOnModel.getValueAt(addOnRow, col);

						if (origValue == null)
						{
							// An empty original cell takes the add-on value as it is, and a null
							// add-on value leaves the original untouched.
							origModel.setValueAt(addOnValue, originalRow, col);
						}
						else
						{
							if (addOnValue != null)
							{
								// The original cell's exact class picks the arithmetic, so the
								// add-on cell must be the same type or the cast fails; any class
								// other than BigDecimal, Integer or Short throws.
								if (origValue.getClass() == BigDecimal.class)
								{
									BigDecimal origValueDB = (BigDecimal)origValue;
									origValueDB = origValueDB.add((BigDecimal)addOnValue);
									origModel.setValueAt(origValueDB, originalRow, col);
								}
								else if (origValue.getClass() == Integer.class)
								{
									Integer origValueINT = (Integer)origValue;
									Integer addOnValueINT = (Integer)addOnValue;
									origValueINT = new Integer(origValueINT.intValue() + addOnValueINT.intValue());
									origModel.setValueAt(origValueINT, originalRow, col);
								}
								else if (origValue.getClass() == Short.class)
								{
									Short origValueSH = (Short)origValue;
									Short addOnValueSH = (Short)addOnValue;
									// The short sum wraps on overflow: 30000 + 30000 gives -5536.
									origValueSH = new Short((short)(origValueSH.shortValue() + addOnValueSH.shortValue()));
									origModel.setValueAt(origValueSH, originalRow, col);
								}
								else
								{
									throw new JDataRuntimeException("Unhandable Class type for Merging Columns");
								}
							}
						}
					}
				}
			}
			else //else add it as a new record..
			{
				int row = addOnRow;

				//now add the row, copy though the shadows..
				Vector shadow = null;
				try
				{
					shadow = addOnModel.getShadowTable().getDataVector().elementAt(row);
				}
				catch (Exception e)
				{
					//not shadow table was found for model 'addOnModel'
				}

				//now copy the data and add it to 'origModel' Table
				Vector addrow = new Vector(addOnModel.getDataVector().elementAt(row));
				origModel.addDataRow(addrow, shadow);

				//now add the new row to the origKey Hashmap
				String rowKey = generateTableKey(origModel, origModel.getRowCount() - 1, groupByCols);
				originalKeys.put(rowKey, new Integer(origModel.getRowCount() - 1));
			}
		}
	}

	/**
	 * Generate a String key from the collumns of a row, specified by
	 * the 'Vector' of groupByCols.
	 * @param tm - Tablemodel to examine
	 * @param tableRow - Table Row
	 * @param groupByCols - gropyBy columns to make key from
	 * @return String - Key generated
	 */
	public static String generateTableKey(TableModel tm, int tableRow, Vector groupByCols)
	{
		// Joins "-" and each group cell's trimmed text, so columns 0 and 2 holding "A " and 7 give
		// "-A-7".
		String key = "";
		Iterator it = groupByCols.iterator();
		while (it.hasNext())
		{
			Integer col = (Integer)it.next();
			String cellValue = tm.getValueAt(tableRow, col.intValue()).toString();
			key += "-"+cellValue.trim();
		}

		return key;
	}

	/**
	 * Takes a string (variable 'source') and seprate it into seperate Strings, defined where
	 * something like a "," exists in the 'source' String
	 * @param source - source to process
	 * @param seperator - defines the segments of the string i.e. ","
	 * @return Vector - containing the data
	 */
	public static Vector seperateString(String source, String seperator, Class castTo)
	{
		Vector result = new Vector();

		int endIndex = source.indexOf(seperator);
		int beginIndex = 0;

		boolean keepLooping = true;
		boolean breakNow = false;

		//change the endIndex to far to the end so only one string is found...
		if (endIndex < 0)
		{
			if (source.length() > 0)
				endIndex = source.length();
			else
				return result;//just return an empty vector
			breakNow = true;
		}
		while (keepLooping)
		{
			String item = source.substring(beginIndex, endIndex);

			if (castTo == String.class)
				result.add(item);
			else if (castTo == Integer.class)
				result.add(new Integer(item));
			else if (castTo == Short.class)
				result.add(new Short(item));
			else if (castTo == BigDecimal.class)
				result.add(new BigDecimal(item));
			else
				throw new RuntimeException("Unknown Class Type ["+castTo.getClass().getName()+"] passed to Helper.sperateString()");

			if (breakNow)
				keepLooping = false;
			else
			{
				beginIndex = endIndex + 1; //jump past the 'seperator'
				endIndex = source.indexOf(seperator, endIndex + 1);

				// indexOf returns -1 once there are no more separators, which turns the rest of
				// the string into the final piece.
				if (endIndex <= 0 && beginIndex < source.length())
				{
					endIndex = source.length();
					breakNow = true;
				}//else keep looping
			}
		}

		return result;
	}

	public static void makeColumnInvisible(JTable table, int colNumber)
	{
		// Width limits are set on the table's column model and on the header's column model, so
		// cells and header both collapse to zero width.
		table.getColumnModel().getColumn(colNumber).setMaxWidth(0);
		table.getColumnModel().getColumn(colNumber).setMinWidth(0);
		table.getTableHeader().getColumnModel().getColumn(colNumber).setMaxWidth(0);
		table.getTableHeader().getColumnModel().getColumn(colNumber).setMinWidth(0);
	}

	public static void makeColumnVisible(JTable table, int colNumber, int columnWidth, int headerWidth)
	{
		// Pins cell columns at columnWidth and the header's column model at headerWidth.
		table.getColumnModel().getColumn(colNumber).setMaxWidth(columnWidth);
		table.getColumnModel().getColumn(colNumber).setMinWidth(columnWidth);
		table.getTableHeader().getColumnModel().getColumn(colNumber).setMaxWidth(headerWidth);
		table.getTableHeader().getColumnModel().getColumn(colNumber).setMinWidth(headerWidth);
	}

	public static void makeColumnVisible(JTable table, int colNumber, int columnWidth)
	{
		// Only the minimum is raised here; the maximum stays at whatever it was before.
		table.getColumnModel().getColumn(colNumber).setMinWidth(columnWidth);
		table.getTableHeader().getColumnModel().getColumn(colNumber).setMinWidth(columnWidth);
	}

	/**
	 * Caters for SQL special characters.
	 * Single quote = chr(39).
	 * @param orig
	 * @return Cleaned String.
	 */
	public static String fixString(String orig)
	{
		// Null or empty input comes back unchanged, without quotes. Otherwise every single quote
		// and every character with a code below 20, such as tab and line feed, is removed and the
		// result is wrapped in single quotes, so it's becomes 'its'.
		if ( orig == null || orig.length() == 0 ) return orig;
		StringBuffer b = new StringBuffer(orig);
		// Walking from the end means a deletion never shifts characters that are still to be
		// checked.
		for (int i = orig.length() - 1; i >= 0; i--)
		{
			char c = b.charAt(i);
			if ( c == '\'' || c < 20 )
				b.deleteCharAt(i);
		}

		return "'"+b.toString()+"'";
	}

	/*
	 	Replace All Occurrences of a String
	 */
	public static String replace(String source, String replace, String with)
	{
		// Replaces non-overlapping matches from left to right, and the search resumes after the
		// inserted text: replace("aa", "a", "ab") gives "abab".
		StringBuffer sb = new StringBuffer(source);
		int rlen = replace.length();
		int i = -1;
		int from = 0;

		while((i=sb.indexOf(replace, from)) > -1)
		{
			sb.delete(i, i+rlen);
			int before = sb.length();
			sb.insert(i, with);
			// continue after the inserted text so it is not searched again
			from = i + sb.length() - before;
		}
		return sb.toString();
	}

	public static boolean equalsZero(BigDecimal value)
	{
		// compareTo ignores scale, so 0.00 counts as zero here, whereas equals would treat 0.00
		// and 0 as different.
		return value.compareTo(ZERO) == 0;
	}
	public static boolean isNegative(BigDecimal value)
	{
		// BigDecimal.compareTo returns only -1, 0 or 1, so testing against -1 and 1 is enough.
		return value.compareTo(ZERO) == -1;
	}

	public static boolean isPositive(BigDecimal value)
	{
		return value.compareTo(ZERO) == 1;
	}

	//uses Calendar constants, DATE / HOUR_OF_DAY / MINUTE, anything else gives seconds
	public static int calcDateDifference(float calendarItem, Calendar d1, Calendar d2)
	{
		//default to seconds
		int unitMillis = 1000;

		//if your looking for a different value..
		if (calendarItem == Calendar.DATE)
			unitMillis = unitMillis * 60 * 60 * 24;
		else if (calendarItem == Calendar.HOUR_OF_DAY)
			unitMillis = unitMillis * 60 * 60;
		else if (calendarItem == Calendar.MINUTE)
			unitMillis = unitMillis * 60;

		// The millisecond difference is divided and truncated toward zero, so times 90 minutes
		// apart give 1 for HOUR_OF_DAY; the result is negative when d2 is before d1, and the float
		// argument is compared against the int constants.
		return (int)((d2.getTimeInMillis() - d1.getTimeInMillis()) / unitMillis);
	}

	public static Date yesterday()
	{
		// Keeps the current time of day and moves back one calendar day, crossing month and year
		// ends as needed.
		GregorianCalendar today = new GregorianCalendar();
		today.add(Calendar.DAY_OF_MONTH, -1);
		return today.getTime();
	}

	public static void setToScreenSize(Component scrn)
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnsize = toolkit.getScreenSize();
		// Internal frames are made 120 pixels smaller than the screen in each direction, any other
		// component 60.
		if (scrn instanceof JInternalFrame)
			scrn.setSize(scrnsize.width - 120, scrnsize.height - 120);
		else
			scrn.setSize(scrnsize.width - 60, scrnsize.height - 60);
	}

	/**
	 * Creates a date object for the given day, keeping the current time of day, in the Default timezone
	 * @param day - int day 1-31
	 * @param month - int month 1-12
	 * @param year - int year Date year
	 * @return Date
	 */
	public static Date getDate(int day, int month, int year)
	{
		// The current time of day, milliseconds included, is kept. The calendar is lenient, so day
		// 31 in a 30-day month rolls over to the first of the next month.
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.YEAR, year);
		gc.set(Calendar.MONTH, month-1);
		gc.set(Calendar.DAY_OF_MONTH, day);
		return gc.getTime();
	}

	/**
	 * Combines the date and time parts of the
	 * passed date objects
	 */
	public static Date getDate(Date date, Date time)
	{
		// Keeps the calendar day of date, takes the hour and minute from time, or midnight when
		// time is null, and sets seconds to zero; milliseconds stay as they were in date.
		if ( date == null )
			throw new JDataRuntimeException("Null date passed to Helper.getDate");
	
		GregorianCalendar dc = new GregorianCalendar();
		dc.setTime(date);

		int hourOfDay = 0;
		int minute    = 0;
		
		if ( time != null )
		{
			GregorianCalendar tc = new GregorianCalendar();
		      		tc.setTime(time);

		    hourOfDay = tc.get(Calendar.HOUR_OF_DAY);
		    minute    = tc.get(Calendar.MINUTE);
		}
		    
		dc.set(Calendar.HOUR_OF_DAY, hourOfDay);
		dc.set(Calendar.MINUTE, minute);
		dc.set(Calendar.SECOND, 0);
		return dc.getTime();
	}

	/**
	 * Identifies if a String is numeric or not
	 * @param aValue - value to check
	 * @return boolean - true if numeric
	 */
	public static boolean isNumeric(String aValue)
	{
		try
		{
			// Long.parseLong accepts an optional sign and digits only, within long range: "-7" is
			// numeric, while "12.5", " 7" and null are not.
			Long.parseLong(aValue);
			return true;
		}
		catch(NumberFormatException nfe)
		{
			return false;
		}
	}
	
	public static final int compareDatePickerDates(Date date1, Date date2)
	{
		// Null sorts before any date and two nulls are equal. Dates are compared by calendar day
		// only, so times on the same day compare as 0.
		if(date1 == null && date2 == null)
			return 0;
		if(date1 == null && date2 != null)
			return -1;
		if(date1 != null && date2 == null)
			return 1;
		GregorianCalendar gc1 = new GregorianCalendar();
		gc1.setTime(date1);
		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.setTime(date2);
		return getCalInt(gc1).compareTo(getCalInt(gc2));
	}
	
	public static final int compareDate(Date date1, Date date2)
	{
		// Compares calendar days only, like compareDatePickerDates, but a null on either side
		// throws instead of being ordered.
		if(date1 != null && date2 != null)
		{
			GregorianCalendar gc1 = new GregorianCalendar();
			gc1.setTime(date1);
			GregorianCalendar gc2 = new GregorianCalendar();
			gc2.setTime(date2);
			return getCalInt(gc1).compareTo(getCalInt(gc2));
		}
		else
			throw new RuntimeException("Cannot have a null date in compare");
	}

	public static final int compareDate(GregorianCalendar date1, GregorianCalendar date2)
	{
		if(date1 != null && date2 != null)
		{
			return getCalInt(date1).compareTo(getCalInt(date2));
		}
		else
			throw new RuntimeException("Cannot have a null date in compare");
	}
	
	public static Integer getCalInt(GregorianCalendar date){
		// Packs a day into one yyyyMMdd-style integer: a year Y with MONTH index 2 and day 5 gives
		// Y*10000 + 305, and these integers sort in calendar order.
		int d = date.get(Calendar.YEAR)*10000;
		d+= (date.get(Calendar.MONTH)+1)*100;
		d+= (date.get(Calendar.DAY_OF_MONTH));
		return new Integer(d);		
	}

	public static HashMap buildHashMap(List businessObjects, String keyCol)
	{
		HashMap map = new HashMap();
		Iterator it = businessObjects.iterator();
		while (it.hasNext())
		{
			// Keyed by the raw value of keyCol; when two objects share a key, the later one
			// replaces the earlier.
			BusinessObject o = (BusinessObject)it.next();
			Object key = o.getRow().getColumnValue(keyCol);
			map.put(key, o);
		}

		return map;
	}

	/**
	 * Shows the glass pane mounted by setMasterFrame and counts the call; each busy() needs a
	 * matching free().
	 */
	public static final void busy()
	{		
		glass.setVisible(true);
		glassCount ++;
	}
	
	public static final void free()
	{
		// The pane is hidden only when the count reaches zero: busy, busy, free leaves it visible,
		// and a second free hides it. Clamping at zero means an extra free() does not make a later
		// busy() need two frees.
		if ( --glassCount < 1 )
			glass.setVisible(false);

		if ( glassCount < 0 ) glassCount = 0;
	}

	/**
	 * If a setEditable is present, make the field editable (setEditable(en))
	 * and set the background color to the default white for enable, any other 
	 * color given for cf COLOR_ENABLE, COLOR_DISABLE.
	 * Then setEnabled(en)
	 * 
	 * @param c
	 * @param en
	 */
	public final static void setComponentEnabled(Component c, boolean en)
    {
	Method mEditable = null;
	try
	{
	// getMethod finds public methods, inherited ones included. When no setEditable exists the
	// exception is swallowed and the background is left alone; setEnabled still runs in every
	// case.
	mEditable = c.getClass().getMethod("setEditable", new Class[]{boolean.class});
	mEditable.invoke(c, new Boolean(en)); //might not have one :C)
	c.setBackground(en ? COLOR_ENABLE : COLOR_DISABLE);
	}
	catch(Exception e){}

	c.setEnabled(en);
    }
	
	/** Slightly easier interface to DBConnection.close(c) */
	public static void close(Connection c)
	{
		// Defers to DBConnection's own close logic.
		DBConnection.close(c);
	}

	public static void close(Statement s)
	{
		// Unlike killStatement, a close failure here is ignored silently, not logged.
		if ( s != null )
			try { s.close(); }catch(SQLException e){}
	}

	public static void close(ResultSet r)
	{
		killResultSet(r);
	}

	public static CallableStatement prepareSP(String sql)
	{
		try
		{
			// The CallableStatement is prepared on DBConnection's connection, and the caller must
			// close it.
			return DBConnection.getConnection().prepareCall(sql);
		} catch(SQLException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static void info(String message)
	{
		// Logs to the shared "JData" logger, not this class's own logger.
		LogFactory.getLog("JData").info(message);
	}
	
	public static void warning(String message)
	{
		LogFactory.getLog("JData").warn(message);
	}
	
	public static boolean tableExists(String tableName)
	{
		try
		{
			// The name is passed as a metadata pattern with no catalog, schema or type filter, so
			// a match in any schema or of any table type counts, and '%' or '_' in the name act as
			// JDBC wildcards.
			DatabaseMetaData meta = DBConnection.getConnection().getMetaData();
			ResultSet res = meta.getTables(null, null,
			                     tableName,
			                     null);
			int rows = 0;
			while (res.next()) {
				rows++;
			}
			res.close();
			
			if (rows != 0) return true;
			else return false;
		
		} catch (SQLException sql)
		{
			throw new RuntimeException(sql);
		}
	}
	
	/**
	 * Check if a supplied email address is valid according to our specific regex
	 * 
	 * @param emailAddress
	 * @return true if the address matches
	 */
	public static boolean validEmailAddress(String emailAddress)
	{
		// Uses its own pattern rather than EMAIL_REGEX_PATTERN: the part after the last dot must
		// be two to four letters, so a five-letter ending fails.
		return 	emailAddress.matches("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}$");
	}
	
}
