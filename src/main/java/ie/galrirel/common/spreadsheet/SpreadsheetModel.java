/*
 * Presents a spreadsheet as a Swing TableModel, loading it either from the first sheet of an .xls
 * or .xlsx file or from stock-count query results that are first written into an in-memory HSSF
 * workbook. Every loader walks the sheet's cells into the sparse data store, shifting each cell
 * one column right so that model column 0 can show a 1-based row number, then sets rows, cols, the
 * column-name array and the ignored-row flags. Loaders fill cells with Strings, Dates, Integers or
 * two-place BigDecimals from parseDouble, and the typed getters convert them back. Edits to column
 * C recompute column E from D, and row changes go to the single registered listener, while
 * MyRenderer reads the ignored flags and row colours to paint each cell.
 */
package ie.galrirel.common.spreadsheet;

import ie.galrirel.JData.DBConnection;
import ie.galrirel.JData.WrappedException;
import ie.galrirel.common.SparseArray2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * A table Model that enapsulates a spreadsheet.
 */
public class SpreadsheetModel implements TableModel
    {
    /**
     * Returned by getBigDecimalFromModel whenever a cell is empty, unparseable or not numeric.
     */
    private static final BigDecimal ZERO = BigDecimal.valueOf(0L);

    // Used for conversions from integer to string (e.g. 1 -> A)
    private static final String[] COLNAMES =
        {
            "", 
            "A", "B", "C", "D", "E", 
            "F", "G", "H", "I", "J", 
            "K", "L", "M", "N", "O", 
            "P", "Q", "R", "S", "T", 
            "U", "V", "W", "X", "Y", 
            "Z", 
            "AA", "AB", "AC", "AD", "AE", 
            "AF", "AG", "AH", "AI", "AJ",
            "AK", "AL", "AM", "AN", "AO", "AP"
        };
    /**
     * Cell values keyed by model row and model column; loaders store sheet cell n at column n+1
     * and never write column 0.
     */
    SparseArray2 data = new SparseArray2();

    /**
     * Only one listener is held; adding another replaces it.
     */
    TableModelListener myListener = null;

    /**
     * Column letters for the combo model, built from COLNAMES entries 0 to cols once loading ends.
     */
    String[] columns;

    /**
     * One flag per model row, sized to rows after trailing blank rows are dropped; indexes at or
     * past rows throw ArrayIndexOutOfBoundsException.
     */
    boolean[] ignoredRows;

    /**
     * Maps the boxed row index to the Color MyRenderer paints for that row.
     */
    HashMap rowColorMap = new HashMap();

    /**
     * Row count after trimming trailing blank rows; it includes the header row 0.
     */
    private int rows = 0;
    /**
     * Highest model column index holding data, so the table has cols + 1 columns counting the
     * row-number column.
     */
    private int cols = 0;
    private MyRenderer renderer = new MyRenderer();
    /**
     * Shared by getStringFromModel and MyRenderer so dates read the same in extracted strings and
     * on screen.
     */
    private SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Set only by loadStockCountZoneList; the other loaders use locals of the same names, so these
     * stay null after them.
     */
    private HSSFWorkbook wb;
    private HSSFSheet sheet;
    private HSSFRow rowhead;

    public SpreadsheetModel(String filename)
        {
        this(filename, false);
        }

    /**
     * When the flag is true, filename is not a file but a zone name passed to the database query.
     * Otherwise the exact, case-sensitive suffix .xlsx picks the XSSF reader and any other name is
     * read as an .xls (HSSF) file.
     */
    public SpreadsheetModel(String filename, boolean stockCountSpreadSheet)
        {
        if (stockCountSpreadSheet)
            {
            loadStockCount(filename);
            }
        else
            {
            if (filename.endsWith(".xlsx"))
                {
                loadXSSF(filename);
                }
            else
                {
                load(filename);
                }
            }
        }    
    
    /**
     * Builds the model from one combined query over all given zones; see loadStockCountZoneList
     * for the resulting column layout.
     */
    public SpreadsheetModel(List<String> stockCountZones)
            {
            loadStockCountZoneList(stockCountZones);
            }   

    /**
     * Runs one grouped query over the zones, copies each result row into a fresh HSSF sheet below
     * a header row, then reads that sheet back with the same cell walk used for files. Resulting
     * model columns are A plu, B description, C first count, D second count, E difference and F
     * current cost price, which the fixed indexes in setValueAt and isCellEditable rely on.
     */
    private void loadStockCountZoneList(List<String> stockCountZones)
            {
            System.out.println("LOad");
            
            // One placeholder per zone plus a trailing '' literal, so two zones give "?,?,''" and
            // an empty list still yields a syntactically valid in( '' ) clause.
            StringBuilder zones = new StringBuilder();
            for (String zone:stockCountZones)
                {
                zones.append("?").append(",");
                }  
            zones.append("''");

            ResultSet rs;
            try
                {
                // Joins each first-count row (type 1) to the second-count rows (type 2) for the
                // same product and zone, collapses runs of newline and carriage-return characters
                // in the description to one space using PostgreSQL escape-string syntax, groups by
                // plu, description and cost price, and sorts by the difference (count 2 minus
                // count 1) descending, then by description.
                PreparedStatement st = DBConnection.getConnection().prepareStatement("select p.plu,regexp_replace(p.descr, E'[\\\\n\\\\r]+', ' ', 'g' ) as descr,sum(c.qty),sum(c1.qty),(sum(c1.qty) - sum(c.qty)),p.curr_cost_price\n" +
                                "from cumulative_stock_count as c\n" +
                                " left join cumulative_stock_count as c1 on ( c.product_type = c1.product_type and c1.zone = c.zone and c1.stock_count_type = 2)" +
                                "left join product_type as p on ( c.product_type = p.nsuk ) \n" +
                                "where c.zone in( "+ zones + " )\n" +
                                "and c.stock_count_type = 1 group by 1,2,6 " +
                                "order by 5 desc,descr");
                // Binds zones in the same order the placeholders were appended, starting at JDBC
                // index 1.
                int parameter = 1;
                for (String zone:stockCountZones)
                    {
                    st.setString(parameter++, zone);
                    }  
                rs = st.executeQuery();
                }
            catch (SQLException sex)
                {
                // SQL failures surface as unchecked RuntimeException because the constructor
                // declares no checked exceptions.
                throw new RuntimeException("Failed to run cumulative_stock_count query",sex);
                }
                    // Header labels occupy sheet row 0, so model row 0 is the header;
                    // isCellEditable keeps that row read-only.
                    wb = new HSSFWorkbook();
                    sheet = wb.createSheet("Excel Sheet");
                    rowhead = sheet.createRow((short)0);
                    rowhead.createCell((short) 0).setCellValue("Plu");
                    rowhead.createCell((short) 1).setCellValue("Description");
                    rowhead.createCell((short) 2).setCellValue("Qty Count 1");
                    rowhead.createCell((short) 3).setCellValue("Qty Count 2");
                    rowhead.createCell((short) 4).setCellValue("Difference");
                    rowhead.createCell((short) 5).setCellValue("Current Cost Price");
            int index = 1;
            try
                {
                while (rs.next())
                    {
                    HSSFRow row = sheet.createRow((short)index);
                    row.createCell((short)0).setCellValue(rs.getString(1));
                    row.createCell((short)1).setCellValue(rs.getString(2));
                    // A null sum, such as a product with no second count, is written as -1 rather
                    // than left empty; a missing cost price becomes 0.
                    row.createCell((short)2).setCellValue(rs.getBigDecimal(3) == null ? -1 : rs.getBigDecimal(3).doubleValue());
                    row.createCell((short)3).setCellValue(rs.getBigDecimal(4) == null ? -1 : rs.getBigDecimal(4).doubleValue());
                    row.createCell((short)4).setCellValue(rs.getBigDecimal(5) == null ? -1 : rs.getBigDecimal(5).doubleValue());
                    row.createCell((short)5).setCellValue(rs.getBigDecimal(6) == null ? 0 : rs.getBigDecimal(6).doubleValue());
                    index ++;
                    }
                }
            catch (SQLException ex)
                {
                throw new RuntimeException("Failed to add rows to spreadsheet",ex);
                }
            
            // Re-reads the sheet just built; only string and numeric cells exist here, so the
            // formula branch never fires on this path.
            for (int row = 0; row <= sheet.getLastRowNum(); row++)
                {
                HSSFRow ssRow = sheet.getRow(row);
                if (ssRow != null)
                    {
                    // The inner loop runs up to getLastCellNum inclusive, and cols keeps the
                    // largest index reached across all rows, so ragged rows still share one column
                    // count.
                    short lastCell = ssRow.getLastCellNum();
                    for (short cell = 0; cell <= lastCell; cell++)
                        {
                        if (cell > cols)
                            {
                            cols = (int) cell;
                            }
                        HSSFCell ssCell = ssRow.getCell(cell);
                        if (ssCell != null)
                            {
                            if (ssCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
                                {
                                String s = ssCell.getStringCellValue();
                                // Column shifted by one: sheet cell 0 lands in model column 1 (A),
                                // leaving column 0 for row numbers.
                                data.add(row, cell+1, s);
                                }
                            
                            if (ssCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
                                {
                                double val = ssCell.getNumericCellValue();
                                // parseDouble turns 5.0 into Integer 5 and 12.345 into BigDecimal
                                // 12.35, so whole counts read back as integers.
                                data.add(row, cell+1, parseDouble(val));
                                }
                            
                            if (ssCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA)
                                {
                                double val = ssCell.getNumericCellValue();
                                // Formula results that are infinite or NaN are skipped, leaving
                                // the cell empty.
                                if (!Double.isInfinite(val))
                                    {
                                    if (!Double.isNaN(val))
                                        {
                                        data.add(row, cell+1, parseDouble(val));
                                        }                        
                                    }
                                }
                            }
                        }
                    }
                }

        // Trailing rows with no data are dropped, but the loop stops at one row so the header row
        // 0 always stays.
        rows = sheet.getLastRowNum() + 1;
        //Ignore any final blank rows
        while (rows > 1 && isRowBlank((rows - 1)))
            rows--;

        // Build the columns array
        columns = new String[cols + 1];
        // COLNAMES ends at index 42 (AP), so a sheet where cols exceeds 42 throws
        // ArrayIndexOutOfBoundsException here.
        for (int i = 0; i <= cols; i++)
            columns[i] = COLNAMES[i];
        
        // Allocated after trimming so its length matches getRowCount.
        ignoredRows = new boolean[rows];

            }
      
    /**
     * Builds the model from one zone's first-count rows, with model columns A zone, B plu, C
     * description, D date, E quantity and F cost price; the read-back, trimming and column setup
     * match loadStockCountZoneList.
     */
    private void loadStockCount(String zone)
        {
        System.out.println("LOad");
        
        ResultSet rs;
        try
            {
            PreparedStatement st = DBConnection.getConnection().prepareStatement("select p.plu,regexp_replace(p.descr, E'[\\\\n\\\\r]+', ' ', 'g' ) as descr,c.stock_count_date,c.zone,c.qty,p.curr_cost_price\n" +
                            "from cumulative_stock_count as c\n" +
                            "left join product_type as p on ( c.product_type = p.nsuk ) \n" +
                            "where c.zone = ? \n" +
                            "and c.stock_count_type = 1 order by descr");
            
            st.setString(1, zone);
            rs = st.executeQuery();
            }
        catch (SQLException sex)
            {
            throw new RuntimeException("Failed to run cumulative_stock_count query",sex);
            }
        
        

        // These locals shadow the wb, sheet and rowhead fields.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet("Excel Sheet");
        HSSFRow rowhead = sheet.createRow((short)0);
        rowhead.createCell((short) 0).setCellValue("Zone");
        rowhead.createCell((short) 1).setCellValue("Plu");
        rowhead.createCell((short) 2).setCellValue("Description");
        rowhead.createCell((short) 3).setCellValue("Date");
        rowhead.createCell((short) 4).setCellValue("Qty");
        rowhead.createCell((short) 5).setCellValue("Current Cost Price");
        
        int index = 1;
        try
            {
            while (rs.next())
                {
                HSSFRow row = sheet.createRow((short)index);
                row.createCell((short)0).setCellValue(rs.getString(4));
                row.createCell((short)1).setCellValue(rs.getString(1));
                row.createCell((short)2).setCellValue(rs.getString(2));
                // The date is stored as the driver's string form, so this path puts no Date
                // objects in the model.
                row.createCell((short)3).setCellValue(rs.getString(3));
                // -1 marks a missing quantity and 0 a missing cost price, as in the zone-list
                // loader.
                row.createCell((short)4).setCellValue(rs.getBigDecimal(5) == null ? -1 : rs.getBigDecimal(5).doubleValue());
                row.createCell((short)5).setCellValue(rs.getBigDecimal(6) == null ? 0 : rs.getBigDecimal(6).doubleValue());
                index ++;
                }
            }
        catch (SQLException ex)
            {
            throw new RuntimeException("Failed to add rows to spreadsheet",ex);
            }
        
        for (int row = 0; row <= sheet.getLastRowNum(); row++)
            {
            HSSFRow ssRow = sheet.getRow(row);
            if (ssRow != null)
                {
                short lastCell = ssRow.getLastCellNum();
                for (short cell = 0; cell <= lastCell; cell++)
                    {
                    if (cell > cols)
                        {
                        cols = (int) cell;
                        }
                    HSSFCell ssCell = ssRow.getCell(cell);
                    if (ssCell != null)
                        {
                        if (ssCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
                            {
                            String s = ssCell.getStringCellValue();
                            data.add(row, cell+1, s);
                            }
                        
                        if (ssCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
                            {
                            double val = ssCell.getNumericCellValue();
                            data.add(row, cell+1, parseDouble(val));
                            }
                        
                        if (ssCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA)
                            {
                            double val = ssCell.getNumericCellValue();
                            if (!Double.isInfinite(val))
                                {
                                if (!Double.isNaN(val))
                                    {
                                    data.add(row, cell+1, parseDouble(val));
                                    }                        
                                }
                            }
                        }
                    }
                }
            }

        rows = sheet.getLastRowNum() + 1;
        //Ignore any final blank rows
        while (rows > 1 && isRowBlank((rows - 1)))
            rows--;

        // Build the columns array
        columns = new String[cols + 1];
        for (int i = 0; i <= cols; i++)
            columns[i] = COLNAMES[i];
        
        ignoredRows = new boolean[rows];
        }

    
    /**
     * Reads only the first sheet of an .xls file; unlike the database loaders it turns
     * date-formatted numeric cells into Date objects and reads formula cells only when their
     * cached result is numeric.
     */
    private void load(String filename)
        {
        System.out.println("LOad");
        HSSFWorkbook workbook = null;
        HSSFSheet sheet = null;
        try
            {
            // File and I/O errors are rethrown wrapped in WrappedException, which must be
            // unchecked since this method declares no throws clause.
            POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(filename));
            workbook = new HSSFWorkbook(fs);
            sheet = workbook.getSheetAt(0);
            }
        catch (FileNotFoundException ex)
            {
            throw new WrappedException(ex);
            }
        catch (IOException ex)
            {
            throw new WrappedException(ex);
            }

        for (int row = 0; row <= sheet.getLastRowNum(); row++)
            {
            HSSFRow ssRow = sheet.getRow(row);
            if (ssRow != null)
                {
                short lastCell = ssRow.getLastCellNum();
                for (short cell = 0; cell <= lastCell; cell++)
                    {
                    if (cell > cols)
                        {
                        cols = (int) cell;
                        }
                    HSSFCell ssCell = ssRow.getCell(cell);
                    if (ssCell != null)
                        {
                        if (ssCell.getCellType() == HSSFCell.CELL_TYPE_STRING)
                            {
                            String s = ssCell.getStringCellValue();
                            data.add(row, cell+1, s);
                            }
                        else
                            if (ssCell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC)
                                {
                                // Date-formatted numbers become java.util.Date, later shown as
                                // dd/MM/yyyy by getStringFromModel and MyRenderer.
                                if (HSSFDateUtil.isCellDateFormatted(ssCell))
                                    {
                                    data.add(row, cell+1, ssCell.getDateCellValue());
                                    }
                                else
                                    {
                                    double val = ssCell.getNumericCellValue();
                                    data.add(row, cell+1, parseDouble(val));
                                    }
                                }
                            
                            // A formula whose cached result is a string or an error is skipped, so
                            // that cell stays empty.
                            if (ssCell.getCellType() == HSSFCell.CELL_TYPE_FORMULA && ssCell.getCachedFormulaResultType() == HSSFCell.CELL_TYPE_NUMERIC)
                                {
                                double val = ssCell.getNumericCellValue();
                                if (!Double.isInfinite(val))
                                    {
                                    if (!Double.isNaN(val))
                                        {
                                        data.add(row, cell+1, parseDouble(val));
                                        }                        
                                    }
                                }
                        }
                    }
                }
            }
        // Same trimming and column setup as the database loaders.
        rows = sheet.getLastRowNum() + 1;
        //Ignore any final blank rows
        while (rows > 1 && isRowBlank((rows - 1)))
            rows--;

        // Build the columns array
        columns = new String[cols + 1];
        for (int i = 0; i <= cols; i++)
            columns[i] = COLNAMES[i];
        
        ignoredRows = new boolean[rows];
        }
    
    
    /**
     * Same as load but for .xlsx workbooks through XSSF; the date check still goes through
     * HSSFDateUtil, which accepts the XSSF cell here.
     */
    private void loadXSSF(String filename)
            {
            System.out.println("LOad");
            XSSFWorkbook workbook = null;
            XSSFSheet sheet = null;
            try
                {
                workbook = new XSSFWorkbook(new FileInputStream(filename));
                sheet = workbook.getSheetAt(0);
                }
            catch (FileNotFoundException ex)
                {
                throw new WrappedException(ex);
                }
            catch (IOException ex)
                {
                throw new WrappedException(ex);
                }

            for (int row = 0; row <= sheet.getLastRowNum(); row++)
                {
                XSSFRow ssRow = sheet.getRow(row);
                if (ssRow != null)
                    {
                    short lastCell = ssRow.getLastCellNum();
                    for (short cell = 0; cell <= lastCell; cell++)
                        {
                        if (cell > cols)
                            {
                            cols = (int) cell;
                            }
                        XSSFCell ssCell = ssRow.getCell(cell);
                        if (ssCell != null)
                            {
                            if (ssCell.getCellType() == XSSFCell.CELL_TYPE_STRING)
                                {
                                String s = ssCell.getStringCellValue();
                                data.add(row, cell+1, s);
                                }
                            
                            if (ssCell.getCellType() == XSSFCell.CELL_TYPE_NUMERIC)
                                {
                                if (HSSFDateUtil.isCellDateFormatted(ssCell))
                                    {
                                    data.add(row, cell+1, ssCell.getDateCellValue());
                                    }
                                else
                                    {
                                    double val = ssCell.getNumericCellValue();
                                    data.add(row, cell+1, parseDouble(val));
                                    }
                                }
                            
                            if (ssCell.getCellType() == XSSFCell.CELL_TYPE_FORMULA && ssCell.getCachedFormulaResultType() == XSSFCell.CELL_TYPE_NUMERIC)
                                {
                                double val = ssCell.getNumericCellValue();
                                if (!Double.isInfinite(val))
                                    {
                                    if (!Double.isNaN(val))
                                        {
                                        data.add(row, cell+1, parseDouble(val));
                                        }                        
                                    }
                                }
                        }
                    }
                }
            }
            rows = sheet.getLastRowNum() + 1;
            //Ignore any final blank rows
            while (rows > 1 && isRowBlank((rows - 1)))
                rows--;

            // Build the columns array
            columns = new String[cols + 1];
            for (int i = 0; i <= cols; i++)
                columns[i] = COLNAMES[i];
            
            ignoredRows = new boolean[rows];
            }
    /**
     * Rounds half-up to 0 and to 2 decimal places; if both agree the value is whole at two places
     * and an Integer is returned, otherwise the two-place BigDecimal. For 2.5, bd0 is 3 and bd2 is
     * 2.50, which differ, so 2.50 is returned; for 2.004, bd2 is 2.00 and bd0 is 2, equal by
     * compareTo, so Integer 2.
     */
    private Object parseDouble(double val)
        {
        // new BigDecimal(double) keeps the exact binary value, so rounding below starts from that
        // rather than from the printed decimal.
        BigDecimal bd = new BigDecimal(val);
        BigDecimal bd0 = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
        BigDecimal bd2 = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

        // Is the decimal a whole number?
        if (bd2.compareTo(bd0) == 0)
            return new Integer(bd0.intValue());
        else
            return bd2;
        }

    /**
     * Scans model columns 0 to cols and treats a null from data.get as empty; any non-null entry
     * makes the row non-blank. Loaders call this after cols has reached its final value.
     */
    public boolean isRowBlank(int row)
        {
        //Empty if there is no data for columns
        for (int c = 0; c <= cols; c++)
            {
            if (data.get(row, c) != null)
                return false;
            }
        return true;
        }

    public int getRowCount()
        {
        return rows;
        }

    /**
     * The extra column is the row-number column 0.
     */
    public int getColumnCount()
        {
        return cols + 1;
        }

    /**
     * columnIndex must be within COLNAMES; column 0 has an empty name.
     */
    public String getColumnName(int columnIndex)
        {
        return COLNAMES[columnIndex];
        }

    /**
     * Every column reports String, so alignment and date formatting come from MyRenderer rather
     * than from the column class.
     */
    public Class getColumnClass(int columnIndex)
        {
        return String.class;
        }

    /**
     * Only column C below the header row may be edited, which is the first-count column in the
     * zone-list layout.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
        {
        if (columnIndex == 3 && rowIndex != 0)
            return true; // column C
            
        return false;
        }
    

    /**
     * Column 0 is built from the index, so getIntegerFromModel(r, 0) yields r + 1.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
        {
        if (columnIndex == 0) //Row Number
            return String.valueOf(rowIndex+1);
        return data.get(rowIndex, columnIndex);
        }

    /**
     * columnIndex is not used: the value always goes to column C. Column E is then set to D minus
     * the new value, e.g. D = 10 and an entry of "7" gives 3, stored as Integer 3 via parseDouble.
     * A value whose toString is not a decimal number throws NumberFormatException after column C
     * was already written, and a null value throws NullPointerException at the same point.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
        {
        data.add(rowIndex, 3, aValue);
        BigDecimal difference = getBigDecimalFromModel(rowIndex, 4);   // column D
        difference = difference.subtract(new BigDecimal(aValue.toString()));
        data.add(rowIndex, 5, parseDouble(difference.doubleValue()));   // column E
        
        // The listener gets a single-row update covering both C and E.
        sendChanged(rowIndex);
        }

    public void addTableModelListener(TableModelListener l)
        {
        this.myListener = l;
        }

    /**
     * Clears the slot whatever listener is passed.
     */
    public void removeTableModelListener(TableModelListener l)
        {
        this.myListener = null;
        }

    public boolean isIgnored(int row)
        {
        return ignoredRows[row];
        }

    /**
     * The change event makes the renderer repaint the row gray or back to its normal colour.
     */
    public void setIgnored(int row, boolean ignored)
        {
        ignoredRows[row] = ignored;
        sendChanged(row);
        }

    /**
     * The ComboBox model that allows selection of Columns.
     */
    public ComboBoxModel getColumnComboModel()
        {
        // A new model over the columns array on each call; its first entry is the empty name of
        // the row-number column.
        return new DefaultComboBoxModel<>(columns);
        }

    /**
     * TableModelEvent(source, row) describes an update of that one row; with no listener nothing
     * is sent.
     */
    private void sendChanged(int row)
        {
        TableModelEvent evt = new TableModelEvent(this, row);
        if (this.myListener != null)
            {
            this.myListener.tableChanged(evt);
            }
        }

    /**
     * Missing or non-integer cells read as 0.
     */
    public int getIntFromModel(int row, int col)
        {
        Integer i = getIntegerFromModel(row, col);
        return (i == null ? 0 : i.intValue());
        }

    /**
     * Same conversion as getIntFromModel, narrowed to short.
     */
    public short getShortFromModel(int row, int col)
        {
        Integer i = getIntegerFromModel(row, col);
        return (i == null ? 0 : i.shortValue());
        }

    /**
     * BigDecimal values round half-up (2.50 becomes 3); Strings must parse exactly with
     * Integer.valueOf, so "12 " or "1.5" give null; Dates and other objects also give null.
     */
    public Integer getIntegerFromModel(int row, int col)
        {
        Object o = getValueAt(row, col);
        if (o == null)
            {
            return null;
            }
        // Other Numbers, in practice the Integers from parseDouble, are truncated by intValue.
        if (o instanceof Number && !(o instanceof BigDecimal))
            return new Integer(((Number) o).intValue());
        if (o instanceof BigDecimal)
            {
            BigDecimal b = (BigDecimal) o;
            b = b.setScale(0, BigDecimal.ROUND_HALF_UP);
            return new Integer(b.intValue());
            }
        if (o instanceof String)
            {
            String s = (String) o;
            try
                {
                return Integer.valueOf(s);
                }
            catch (NumberFormatException ex)
                {
                return null;
                }
            }
        return null;
        }

    /**
     * Never returns null: empty, unparseable and non-numeric cells all yield ZERO.
     */
    public BigDecimal getBigDecimalFromModel(int row, int col)
        {
        Object o = getValueAt(row, col);
        if (o == null)
            {
            return ZERO;
            }
        if (o instanceof BigDecimal)
            return (BigDecimal) o;
        // Non-BigDecimal Numbers go through longValue, dropping any fraction.
        if (o instanceof Number)
            return BigDecimal.valueOf(((Number) o).longValue());
        // Unlike getIntegerFromModel, strings are trimmed before parsing.
        if (o instanceof String)
            {
            String s = (String) o;
            try
                {
                return new BigDecimal(s.trim());
                }
            catch (NumberFormatException ex)
                {
                return ZERO;
                }
            }
        return ZERO;
        }

    /**
     * Empty cells give an empty string, Dates are formatted dd/MM/yyyy, and anything else uses its
     * trimmed toString, so BigDecimal 2.50 gives "2.50".
     */
    public String getStringFromModel(int row, int col)
        {
        Object o = getValueAt(row, col);
        if (o == null)
            {
            return "";
            }
        String s = o.toString().trim();

        if(o instanceof Date)
              {
              Date cellDate = (Date) o;
              s = format.format(cellDate);
              }
        return s;
        }

    /**
     * Returns the one MyRenderer instance; being an inner class, it reads this model's ignored
     * flags and row colours.
     */
    public TableCellRenderer getRenderer()
        {
        return renderer;
        }

    /**
     * Set the color fo the whole row.
     */
    public void setRowColor(int row, Color color)
        {
        // No event is fired, so the table shows the colour only when the row is next repainted.
        rowColorMap.put(row, color);
        }

    /**
     * null when no colour was set for the row.
     */
    public Color getRowColor(int row)
        {
        return (Color) rowColorMap.get(row);
        }

    /**
     * Resets every flag to false without notifying the listener.
     */
    public void clearIgnored()
        {
        this.ignoredRows = new boolean[rows];
        }

    
    /*-------------------------------------------------------------------
    |                          I N N E R   C L A S S                    |
    \-------------------------------------------------------------------*/

    public class MyRenderer extends DefaultTableCellRenderer
        {
        /**
         * Derived lazily from the first table's font and reused afterwards.
         */
        private Font boldFont = null;

        @Override
        public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
            {
            // The super call resets font, colours and text for each cell, so the bold font set
            // below applies only to column 0.
            Component c = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
            JLabel l = (JLabel) c;
            if (column == 0)
                {
                if (boldFont == null)
                    boldFont = table.getFont().deriveFont(Font.BOLD);
                c.setFont(boldFont);
                }
            // Numbers, including BigDecimal, align right; empty cells and everything else align
            // left.
            if (value == null)
                l.setHorizontalAlignment(JLabel.LEFT);
            else if (value instanceof BigDecimal || value instanceof Number)
                l.setHorizontalAlignment(JLabel.RIGHT);
            else
                l.setHorizontalAlignment(JLabel.LEFT);
            
            // Replaces the text the super call produced from toString with the dd/MM/yyyy form.
            if(value instanceof Date)
                  {
                  setText(format.format(value));
                  }
            // Priority is ignored gray, then the row colour, then the table background; this
            // replaces the background the super call chose, including for selected cells.
            if (isIgnored(row))
                l.setBackground(Color.LIGHT_GRAY);
            else
                if (getRowColor(row) != null)
                    l.setBackground(getRowColor(row));
                else
                    l.setBackground(table.getBackground());

            return c;
            }
        }
    }
