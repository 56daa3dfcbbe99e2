/*
 * Maps one database table onto instances of a BusinessObject class and builds the SQL used to read
 * and write them. The constructor loads column metadata, either from a serialized local cache or
 * from JDBC DatabaseMetaData, and marks the primary-key columns. If the table exists, it then
 * registers named MappedStatements under the table name: SELECT_PK, INSERT, UPDATE_PK, DELETE_PK
 * and SELECT_ALL. Query methods look up a registered statement, bind values from a HashMap, run
 * it, and reflectively build one BusinessObject per row through the class's JDataRow constructor.
 * Load-by-key methods can consult an in-memory cache, and further helpers build combo-box models,
 * child relationships and atomic-increment statements.
 */
package ie.galrirel.JData;

import ie.galrirel.common.DCSComboBoxModel;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * An EntityTable represents a table in the database as an Entity and contains
 * methods for instantiating BusinessObject objects.
 */
public class EntityTable implements Serializable
{
  // Static variables ///////////////////////////////////
	public static final int CACHE_OFF = 0;
	/**
	 * Values for cachelevel; loadbyPK and loadfirst treat any value other than CACHE_OFF as
	 * caching on.
	 */
	public static final int CACHE_ON = 1;
  
  private static final Logger logger = Logger.getLogger("JData");
  
  
  // ivars //////////////////////////////////////////////
	private final String tablename;
  /**
   * Read by loadbyPK and loadfirst; setCacheLevel(CACHE_OFF) also discards every cached entry.
   */
  private int cachelevel = CACHE_OFF;
	/**
	 * Keyed by the child BusinessObject Class, with the foreign-key map given to addRelationship
	 * as the value; a later call for the same class replaces the earlier map.
	 */
	private final HashMap relationships = new HashMap();
	/**
	 * Primary-key column names as given by the caller. When null, UPDATE_PK and DELETE_PK use the
	 * where clause "1=1", which matches every row, and SELECT_PK has no key filter.
	 */
	private String[] pks;
	private final Class myClass;
	/**
	 * Prefix for statements built by generateMSfromArray; the trailing space lets "where" or
	 * "order by" be appended directly.
	 */
	private String selectClause = null;
	private String wherePKclause = null;
	/**
	 * Replaced wholesale by buildFromCache when a cached copy is found; it also carries the
	 * table-exists flag, the identity column and the lock-count flag.
	 */
	private ColumnDefs columns = new ColumnDefs();
	/**
	 * Keyed by the pk object exactly as the caller passed it, either a scalar or a HashMap, with
	 * the loaded BusinessObject as the value.
	 */
	private HashMap cache = new HashMap();
	/**
	 * Kept free of duplicates by addLookupCol.
	 */
	private final Vector lookupcols = new Vector();
  /**
   * Set once for the whole class by the static block below, before any instance is built.
   */
  private static boolean localMetaDataCache = false;
  
  // RowId (postgres, oracle) is another option for table with no pk
  //
  private boolean usesRowID = false;  
  
  /**
   * Only stored and returned by its accessors here.
   */
  private String sequenceName = "";

  // Use a local cache of database meta data when DMD_CACHE is set to YES
  //
  static
  {
    // The check ignores case, so "yes" or "Yes" also enables the cache; any other value leaves it
    // off.
    if("YES".equalsIgnoreCase(Configuration.get("DMD_CACHE")))
    {
      localMetaDataCache = true;
      logger.debug("This machine will use a cache of local Database meta data");
    }
    else
    {
      logger.debug("No local Metadata cache is used");
    }
  }

  
   public final String getTableName()
   {
      return (tablename);
   }
  
	public final Class getBOClass()
	{
		return (myClass);
	}
  
  /**
   * Returns the auto-increment column recorded while reading the schema; if several columns
   * qualify, the last one seen wins.
   */
  public final String getIndentity()
  {
    return (columns.getIdentity());
  }
  public final boolean hasLockCount()
  {
    return (columns.isLockCount());
  }
  public final String[] getPrimaryKeys()
  {
    return (pks);
  }
	
	/**
	 * Yields ColumnInfo values; INSERT and UPDATE parameter positions follow the order of this
	 * iteration.
	 */
	public final Iterator columnIterator()
	{
		return(columns.getMap().values().iterator());
	}
  
  /**
   * Throws rather than returning null, so callers never need a null check.
   */
  public final ColumnInfo getColInfo(String col)
  {
    ColumnInfo info;
    info = columns.getColumnInfo(col);
    if(info == null)
    {
      throw(new JDataRuntimeException("Entity [" + tablename +"] does not have a column called '" + col + "'"));
    }
    return(info);
  }
  
 /**
  * Only flips the flag on the ColumnInfo; the INSERT registered by the constructor is not rebuilt,
  * so it keeps its original column list.
  */
 public final void setAutoIncCol(String col)
  {
    ColumnInfo thisCol = columns.getColumnInfo(col);
    if(thisCol == null)
          throw( new JDataRuntimeException("setAutoIncCol: column ["+col+"] does not exist."));
    thisCol.setAutoInc(true);
  }
  
	
	/**
	 * Create an EntityTable passing in the Name of the table, primary key and the Class that
	 * implements BusinessObject.
	 */
	public EntityTable(String name, Class epclass, String[] pks)
	{
    // The key must be stored before buildFromSchema runs, because that method marks and validates
    // the PK columns.
    this.pks = pks;
    
    // Given in constructor
    //
    if( epclass == null) throw (new JDataRuntimeException("BusinessObject Class cannot be null"));
    if( BusinessObject.class.isAssignableFrom(epclass) == false ) throw (new JDataRuntimeException("Class provided does not implement BusinessObject"));
    
    myClass = epclass;
    tablename = name;
    
    // usesRowID still holds its field default (false) in this constructor, so the plain select is
    // chosen.
    if(usesRowID)
    {
      selectClause = "select *,rowid from " + tablename + " ";
    }
    else
    {
      selectClause = "select * from " + tablename + " ";
    }
    
  
	// Metadata comes from the serialized cache only when DMD_CACHE was YES at class load;
	// buildFromCache falls back to the schema on a cache miss.
	if( localMetaDataCache )
		{
		  buildFromCache();
		}
		else 
		{
			buildFromSchema();
		}
		
		// if no columns then TABLE "name" does not exist
		//
		if( isTableInDatabase() )
		{
			// Statements are registered only for an existing table; for a missing table, buildList
			// and buildListFromPS throw instead.
			buildSQLSelect();
			buildSQLInsert();
			buildSQLUpdate();
			buildSQLDelete();
			buildSQLAll();
		}
	}

	
	/**
	 * Create an EntityTable passing in the Name of the table, primary key and the Class that
	 * implements BusinessObject.
	 * 
	 * Constructor for table with no PK
	 */
	public EntityTable(String name, Class epclass, String[] pks, boolean useRowID)
	{
    this.pks = pks;
    
    // Must be set before selectClause and the statement builders run, since all of them read it.
    usesRowID = useRowID;
    
    // Given in constructor
    //
    if( epclass == null) throw (new JDataRuntimeException("BusinessObject Class cannot be null"));
    if( BusinessObject.class.isAssignableFrom(epclass) == false ) throw (new JDataRuntimeException("Class provided does not implement BusinessObject"));
    
    myClass = epclass;
    tablename = name;
    
    if(usesRowID)
    {
      selectClause = "select *,rowid from " + tablename + " ";
    }
    else
    {
      selectClause = "select * from " + tablename + " ";
    }
    
  
	if( localMetaDataCache )
		{
		  buildFromCache();
		}
		else 
		{
			buildFromSchema();
		}
		
		// if no columns then TABLE "name" does not exist
		//
		if( isTableInDatabase() )
		{
			buildSQLSelect();
			buildSQLInsert();
			buildSQLUpdate();
			buildSQLDelete();
			buildSQLAll();
		}
	}

	
	
	/**
	 * Reads the JDBC column metadata rows: column 4 is the column name, 5 the SQL type code, 6 the
	 * type name, 7 the size and 11 the nullability. It fills columns and then checks the declared
	 * primary keys against them.
	 */
	private void buildFromSchema()
	{
		// create lists of columns and which are PKs
		//
    ResultSet rs = null;
    Connection myConnection = DBConnection.getConnection();
		try
		{
			DatabaseMetaData dmd = myConnection.getMetaData();
      // Catalog and schema are null, so they are not filtered; the table name is used as a pattern
      // and "%" selects all columns.
      rs = dmd.getColumns(null,null,tablename,"%");
      boolean foundcol = false;
			while (rs.next()  )
			{
        foundcol = true;
        String cname = rs.getString(4).trim();
        String tname = rs.getString(6).trim();
        int sz = rs.getInt(7);
        boolean autoi = false;
        
        // initially assume !autoi, fix up
        //
        if(DBConnection.getDBType() == DBConnection.DB_SQLSERVER && tname != null ) autoi =  tname.endsWith("identity");
        // Auto-increment detection differs by database: SQL Server type names ending in
        // "identity", MySQL's IS_AUTOINCREMENT (column 23) equal to "YES", Informix "serial", and
        // Postgres "serial" or "bigserial".
        if(DBConnection.getDBType() == DBConnection.DB_MYSQL && tname != null ) autoi =  "YES".equals(rs.getString(23));
        if(DBConnection.getDBType() == DBConnection.DB_INFORMIX && tname != null) autoi = tname.equals("serial"); 
        if(DBConnection.getDBType() == DBConnection.DB_POSTGRES && (tname.equals("serial") || tname.equals("bigserial"))) autoi = true;  
        
        // The nullable flag is true only for columnNullable, so columnNullableUnknown is treated
        // as not nullable.
        ColumnInfo newColumn = new ColumnInfo(cname,rs.getInt(11) == DatabaseMetaData.columnNullable,rs.getInt(5),autoi,false);
        newColumn.setSize(sz);
                
        // set lock_count col
        //
        if(cname.equals("lock_count"))
          {
            // The match on "lock_count" is exact and case-sensitive; this flag later makes
            // UPDATE_PK add an optimistic-lock test.
            columns.setLockCount(true);
            newColumn.setLockCol(true);
          }
        
        // With several auto-increment columns, each one overwrites the last, so only the final one
        // stays the identity.
        if(autoi) columns.setIdentity(cname);
        columns.setColumnInfo(cname,newColumn);
			}
      
      // The timestamp and table name are set before the existence check, so a ColumnDefs for a
      // missing table can still be serialized by buildFromCache.
      columns.setGenerated(new Date());
      columns.setTableName(tablename);
      
      if(foundcol == false)
      {
        logger.warn("Table "+ tablename + " does not exist");
        // Returning here leaves the table-exists flag false and skips PK validation, so the
        // constructor registers no statements.
        return;
      }
      columns.setTableExists(true);
      	
			// loop thru PK first time and mark columns are PK = true
			//
			if(pks != null)
			{
				// Each named key must match a column name exactly, or construction fails; a
				// matched column is marked as PK so UPDATE_PK leaves it out of its SET list.
				for(int i=0;i<pks.length;i++)
				{
					ColumnInfo ci = columns.getColumnInfo(pks[i]);
					if(ci == null)
						throw(new JDataRuntimeException("Cannot find specified pk ["+pks[i]+"] in column list for "+tablename));
					ci.setPk(true);
				}
			}
		}
		catch (SQLException ex)
		{
			// Wraps the SQLException with the table name in an unchecked exception, so
			// constructors declare no checked exceptions.
			throw(new JDataRuntimeException("SQL:" + tablename , ex));
		}
		finally
		{
			// Closes the metadata result set and its statement even when a PK lookup throws.
			if(rs != null)
				Helper.killResultSetandStatement(rs);
		}
	}


	private void buildFromCache()
	{
    // Returns null when no cached definitions exist for this table, which triggers the schema path
    // below.
    ColumnDefs cachecols = HelperFiles.getSerializedColumns(tablename);
		if(cachecols != null)
		{	
			columns = cachecols;
			logger.debug("The table ["+tablename+"] has been loaded from a cache dated "+columns.getGenerated());
			// The check runs after columns has been assigned, so a mismatched cache file aborts
			// construction instead of being used silently.
			if(cachecols.getTableName().equals(tablename) == false)
			{
				throw (new java.lang.RuntimeException("When loading a cache for ["+tablename+"] found a file for ["+columns.getTableName()+"]"));
			}
		}
		else
		{
			buildFromSchema();
			// Writes the freshly read definitions so the next start with DMD_CACHE=YES skips the
			// database metadata query.
			HelperFiles.serializeColumns(tablename,columns);
		}
	}

	/**
	 * For PK's
	 */
	private final void buildSQLSelect()
	{
		// Produces "select * from T where T.pk1=? and T.pk2=? " with pk1 at 1 and pk2 at 2; if pks
		// is null, the statement has no where clause and no params.
		generateMSfromArray(getTableName()+".SELECT_PK", pks,null, null);
	}

	/**
	 * Builds the INSERT column list and placeholders, binding parameters by column name to 1-based
	 * positions.
	 */
	private final void buildSQLInsert()
	{
		StringBuffer cols = new StringBuffer();
		StringBuffer values = new StringBuffer();
		HashMap params = new HashMap();
		try 
		{
			Iterator it = columnIterator();

			int i = 1;
      String serialCol = null;
			while (it.hasNext())
			{
				ColumnInfo ci = (ColumnInfo)it.next();
        if( ci.getAutoInc() )
        {
          serialCol = ci.getName();
          // Auto-increment columns are left out unless the database helper needs them inserted,
          // but their name is still passed on as serialCol.
          if (DBConnection.getDBHelper().needsIncColInserted() == false) continue;
        }
				if (cols.length() != 0)
				{
					cols.append(',');
					values.append(',');
				}
				cols.append(ci.getName());
				values.append('?');
				// Positions count only the included columns. Example: with id (auto-increment,
				// skipped), name and age, the text is "name,age" / "?,?" with name at 1 and age at
				// 2.
				params.put(ci.getName(), new Integer(i++));
			}
		
      // The final INSERT text comes from the database-specific helper, which receives the
      // auto-increment column name.
      MappedStatement.registerMS(tablename + ".INSERT", 
              DBConnection.getDBHelper().buildSQLInsertStatement( tablename, cols, values, serialCol), 
              params );
		}
		catch(Exception ex)
		{
			throw new JDataRuntimeException("Error creating prepared statement",ex );
		}
	}

	private final void buildSQLUpdate()
	{
    // Used only to filter Postgres reserved words out of SET column names.
    DBPostgres dbpostgres = new DBPostgres();
		StringBuffer cols = new StringBuffer();
		StringBuffer pk = new StringBuffer();
		try 
    {
			Iterator it = columnIterator();
			// loop thru columns and generate SET string, do not update PK cols
			//
			int colpos = 1;
			ColumnInfo lcCol = null;
			Map params = new HashMap();
			while (it.hasNext())
			{
				ColumnInfo ci = (ColumnInfo)it.next();
				// Primary-key columns never appear in SET; they are bound in the where clause
				// instead.
				if (ci.getPk())
					continue;
				if (cols.length() != 0)
				{
					cols.append(',');
				}
        if(ci.getName().equals("lock_count"))
        {
          // The lock counter is incremented in SQL and takes no parameter, so colpos does not
          // advance for it.
          cols.append("lock_count = lock_count + 1");
          lcCol = ci;
        }
        else
        {
          String colName = ci.getName();
          if( DBConnection.getDBType() == DBConnection.DB_POSTGRES )
            colName = dbpostgres.filterReservedWord(colName);
          
          cols.append(colName + "= ?");
          // The param key is the unfiltered column name, even when the SQL text uses the filtered
          // Postgres form.
          params.put(ci.getName(),new Integer(colpos++));
        }
			}
			
			// generate where holding PK
			//
			StringBuffer where = new StringBuffer();
      if(usesRowID) 
      {
        where = new StringBuffer("rowid=?");
        // With rowid, the row is identified by rowid alone, bound right after the SET parameters.
        params.put("rowid",new Integer(colpos++));
      }
      else
      {
        if(pks == null)
          where = new StringBuffer("1=1");
        else
        {
          for(int i=0;i<pks.length;i++)
          {
            Helper.sepAppend(where," and ",pks[i] + "=?");
            ColumnInfo ci = columns.getColumnInfo(pks[i]);
            if(ci == null)
            {
              throw(new JDataRuntimeException("Cannot find specified pk ["+pks[i]+"] in column list for "+tablename));
            }
            // Key positions continue after the SET ones. Example: id (pk), name, lock_count gives
            // "name= ?,lock_count = lock_count + 1 where id=? and lock_count = ?" with name at 1,
            // id at 2 and lock_count at 3.
            params.put(pks[i],new Integer(colpos++));
          }
        }
      }
			
			// Build complete string
			//
			String sql = "update " + tablename + " set " + cols + " where " + where;
			
      if( DBConnection.getDBType() == DBConnection.DB_POSTGRES )
        sql = "update \"" + tablename + "\" set " + cols + " where " + where;
      
      
      if(columns.isLockCount())
        {
          if ( lcCol == null) throw (new JDataRuntimeException("LockCount column not found"));
          // Optimistic locking: the row changes only if its stored lock_count still equals the
          // bound value, and the same SET clause then increments it.
          sql = sql + " and lock_count = ?";
          params.put("lock_count", new Integer(colpos++));      
        }
        
			MappedStatement.registerMS(tablename+".UPDATE_PK",sql,params);
			
		}
		catch(Exception ex)
		{
			throw new JDataRuntimeException("Error creating prepared statement",ex );
		}
	}

	
	private final void buildSQLDelete()
	{
		StringBuffer where = new StringBuffer();
		HashMap params = new HashMap();
    if(usesRowID) 
    {
      where = new StringBuffer("rowid = ?");
      // DELETE binds only the row identifier, so the rowid or key positions start at 1.
      params.put("rowid", new Integer(1));
    }
    else
    {
      if(pks == null)
        where = new StringBuffer("1=1");
      else
      {
        for(int i=0;i<pks.length;i++)
        {
          Helper.sepAppend(where," and ",pks[i] + "=?");
          ColumnInfo ci = columns.getColumnInfo(pks[i]);
          if(ci == null)
            {
              throw(new JDataRuntimeException("Cannot find specified pk ["+pks[i]+"] in column list for "+tablename));
            }
            // Key positions are 1..n in pks order, for example id at 1 and line at 2 for a
            // two-column key.
            params.put(ci.getName(), new Integer(i+1));
          }
        }
    }
			
			String sql = "delete from " + tablename +" where " + where;
			MappedStatement.registerMS(getTableName()+".DELETE_PK",sql,params);
	}
 
  
  
  
	private final void buildSQLAll()
	{
		// Uses its own text rather than selectClause, so rowid is not selected here and no
		// parameters are registered.
		String sql = "select * from " + tablename;
		MappedStatement.registerMS(getTableName()+".SELECT_ALL",sql,null);    
	}
  
   // PRIMARY INTERFACE  /////////////////////////////////////////////////////////////////
  
  /**
	 * Builds a list of BusinessObjects from a registered MappedStatement.
   * The hashmap keys are the parameter names, the values are the parameter values.
   * 
   * Note: throws exception if select fails - user responsible for getting return code again.
	 * 
	 */
  public final Vector buildList(HashMap hash,String mappedstatement)
  {
    // Fails fast for a table found missing when metadata was loaded.
    if( this.columns.getTableExists() == false) throw (new JDataRuntimeException("Table " + this.tablename + " not found on database"));
    MappedStatement stmt = MappedStatement.getRegisteredMS(mappedstatement);
    
    // A null map is accepted only for statements registered without parameters, such as
    // SELECT_ALL.
    if(hash == null && stmt.getParams() != null) // dont bother if no passed params
      throw(new JDataRuntimeException("key hashmap is null, this MS requires parameters ("+stmt.getParams().size()+")"));
    
    if(hash != null)
    {
      // User has added a key HashMap, so use it.
      // Key = column name to set and value is object in HashMap.
      //
      Iterator it = hash.entrySet().iterator();
      while (it.hasNext())
      {
        Map.Entry me = (Map.Entry) it.next();
        String param = (String)me.getKey();
        Object o = me.getValue();
          // Every value is bound with type CHAR, whatever the column's actual type.
          stmt.setObject(param,o,java.sql.Types.CHAR);
        
      }
    }
    // -1 means no row limit.
    return(buildListFromPS(stmt.getPS()));
  }  
  
  public final List listAll()
  {
    return(buildList(null, tablename + ".SELECT_ALL"));
  }
  
  /**
   * Use this to get a hashmap ob Business Objets referenced by pk.
   * A MappedStatement name must be passed to force a SQL statement to return a list of BO's
   */
  public final HashMap buildBusinessObjectHashMap(HashMap params,String mappedstatement)
  {
    // A HashMap needs a single scalar key per object, so a null or composite primary key is
    // rejected up front.
    if(this.pks == null || this.pks.length != 1)
    {
      throw (new JDataRuntimeException("Cannot build a HashMap for this BusinessObject - it has a composite primary key"));
    }
    
    if(mappedstatement == null) throw (new JDataRuntimeException("The name of a MappedStatement must be given (null received)")); 
		// The statement name must begin with this table's name, for example "CUSTOMER.SELECT_ALL".
		if(mappedstatement.startsWith(tablename) == false) throw(new JDataRuntimeException("MappedStatement ["+mappedstatement+"] does not belong to this Entity"));
    Vector list = this.buildList(params,mappedstatement);
    HashMap hashEP = new HashMap();
    Iterator it = list.iterator();
    while(it.hasNext())
    {
      BusinessObject ep = (BusinessObject)it.next();
      Object o = ep.getRow().getPK();
      // A HashMap pk indicates a multi-column key, which cannot serve as one map key.
      if(o instanceof HashMap)
      {
        throw(new JDataRuntimeException("buildHashMap: child entity has multi-column PK - can't build a key for the HashMap"));
      }
      // Rows with equal keys overwrite each other, so the last one loaded wins.
      hashEP.put(o, ep);
    }
    return(hashEP);
  }
  
  
  public DCSComboBoxModel getComboModel(String col,String sort, boolean shadowobject)
  {
    HashMap shadow = new HashMap();
    Vector data = new Vector();
    Vector ents = buildList(null, tablename + ".SELECT_ALL");
    if( ents == null)  return (new DCSComboBoxModel(null,null));
    // Rows are sorted by the sort column before indices are assigned, so combo index i matches the
    // i-th sorted row.
    BOComparator sorter = new BOComparator(myClass,sort);
    Collections.sort(ents, sorter);
    int index = 0;
    for( Iterator it = ents.iterator(); it.hasNext() ;  )
    {
      BusinessObject b = (BusinessObject)it.next();
      String str;
      Object o = b.getRow().getColumnValue(col);
      // A null column value is shown as an empty string; others are trimmed.
      if(o == null) str = "";
      else str = o.toString().trim();
      data.add(index,str);
      // Shadow maps each combo index either to the whole BusinessObject or only to its primary
      // key.
      if( shadowobject )
      {
        shadow.put(new Integer(index),b);
      }
      else
      {
        shadow.put(new Integer(index),b.getRow().getPK());
      }
      index++;
    }
    return (new DCSComboBoxModel(data,shadow));
  }

  public DCSComboBoxModel getComboModel(String col,boolean shadowobject)
  {
    // Sorts by the displayed column itself.
    return (getComboModel(col,col,shadowobject));
  }
  
  
  public DCSComboBoxModel getComboModelAll(String col,boolean shadowobject)
  {
    HashMap shadow = new HashMap();
    Vector data = new Vector();
    Vector ents = buildList(null, tablename + ".SELECT_ALL");
    if( ents == null)  return (new DCSComboBoxModel(null,null));
    BOComparator sorter = new BOComparator(myClass,col);
    Collections.sort(ents, sorter);
    int index = 0;
    
    // Add an 'ALL' string
    //
    data.add(index,"--All--");
    if( shadowobject)
    {
        shadow.put(new Integer(0),null);
    }
    
    
    // Real rows start at index 1, after the "--All--" entry.
    index = 1;
    for( Iterator it = ents.iterator(); it.hasNext() ;  )
    {
      BusinessObject b = (BusinessObject)it.next();
      String str;
      Object o = b.getRow().getColumnValue(col);
      if(o == null) str = "";
      else str = o.toString().trim();
      data.add(index,str);
      if( shadowobject )
      {
        shadow.put(new Integer(index),b);
      }
      else
      {
        shadow.put(new Integer(index),b.getRow().getPK());
      }
      index++;
    }
    
    return (new DCSComboBoxModel(data,shadow));
  }
  
  
 
    /**
   * Build a combo model for this entity.  Use CBMBuilder
   * interface to format a row or return pre-prepared string.
   *
   * Optionally use a cimparator to order the rows.
   */
  public DCSComboBoxModel getComboModel(CBMBuilder cbm,Comparator comp)
  {
    HashMap shadow = new HashMap();
    Vector data = new Vector();
    Vector ents = buildList(null, tablename + ".SELECT_ALL");
    if( ents == null)  return (new DCSComboBoxModel(null,null));
    
    // With no comparator, rows keep the order the database returned them in.
    if( comp != null )
        Collections.sort(ents, comp);
      
    int index = 0;
    for( Iterator it = ents.iterator(); it.hasNext() ;  )
    {
      BusinessObject b = (BusinessObject)it.next();
      String str;
      str = cbm.formatRow(b);
      data.add(index,str);
      // This variant always stores the whole BusinessObject as the shadow value.
      shadow.put(new Integer(index),b);
      index++;
    }
    return (new DCSComboBoxModel(data,shadow));    
  }
  
  
  // INTERFACE TO BUILD SQL ////////////////////////////////////////////////////////////
  
  
  
	public final void generateMSfromVec(String name,Vector cols, String order)
	{
		// Convenience form with no extra where fragment.
		Object[] array = cols.toArray();
		generateMSfromArray(name,array,null, order);
	}
  
  
	/**
	 * Registers a select on this table filtered by equality on each given column. Example: T, cols
	 * {"id","type"}, where "active=1", order "name" gives "select * from T where T.id=? and
	 * T.type=? and active=1 order by name " with id at 1 and type at 2.
	 */
	public final void generateMSfromArray(String name,Object[] cols,String where, String order)
	{
		HashMap params = new HashMap();
		StringBuffer sqlwhere = new StringBuffer();

		int colpos = 1;
		if(cols != null)
		{
			for(int i = 0;i< cols.length ;i++)
			{
				// A null entry throws, reporting its 0-based position.
				if(cols[i] == null)
					throw(new JDataRuntimeException("null passed as column at position:"+ i));
				
				String col;
				col = cols[i].toString();
				
				Helper.sepAppend(sqlwhere,  " and ", getTableName()+"."+col + "=?");
				params.put(col,new Integer(colpos++));
			}
		}

		if(where != null && where.length() > 0)
		{
			Helper.sepAppend(sqlwhere,  " and ", where);
		}

		StringBuffer sql = new StringBuffer(selectClause);
		if(sqlwhere.length() > 0)
		{
			sql.append("where " + sqlwhere + " ");
		}
		if(order != null && order.length() > 0)
		{
			sql.append("order by " + order + " ");
		}
		// With no column filters, params becomes null, which lets buildList accept a null key map.
		if(params.size() == 0) params = null;
		
		MappedStatement.registerMS(name,sql.toString(),params);
	}

  public final List buildListFromSQL(String sql)
	{
		PreparedStatement ps = null;
		try
		{
			// The list is fully built before the finally block closes the statement, so closing it
			// does not affect the returned objects.
			ps = DBConnection.getConnection().prepareStatement(sql);
			return(buildListFromPS(ps));
		}
		catch (SQLException e)
		{
			throw(new WrappedException(e));
		}
		finally
		{
			Helper.killPreparedStatement(ps);
		}
	}
  public final Vector buildListFromPS(PreparedStatement stmt)
  {
    return(buildListFromPS(stmt,-1));
  }

	/**
	 * Note: throws exception if select fails - user responsible for getting return code again.
	 * 
	 *
	 */
	public final synchronized Vector buildListFromPS(PreparedStatement stmt, int max)
	{
		if( this.columns.getTableExists() == false ) throw (new JDataRuntimeException("Table " +this.tablename + " not found on database"));
		ResultSet rs = null;
		try
		{
			Vector newRows = new Vector();
			rs = Helper.executeQuery(stmt);
			int count=0;
			
			while (rs.next())
			{
        count++;
        // The count is incremented before the check. Example: max 2 returns after the third row is
        // read, with two objects; max 0 or negative means unlimited.
        if(max > 0 && count > max) return(newRows);
        
				JDataRow thisRow = new JDataRow(this);

				thisRow.loadFromRS(rs);
				
				// Find constructor and build BusinessObject from the row
				//
				try
				{
					// getConstructor finds only public constructors, so the BusinessObject class
					// needs a public constructor taking a JDataRow.
					Constructor c = myClass.getConstructor(new Class[] { JDataRow.class} ); 
					BusinessObject ep = (BusinessObject)c.newInstance(new Object[] { thisRow });
					newRows.add(ep);
				}
				catch(Exception e)
				{
					// Any failure, including an exception thrown inside the BusinessObject
					// constructor, is reported with this message.
					throw (new JDataRuntimeException("Can not find JDataRow Constructor for "+myClass.toString(),e));
				}
			}
			return(newRows);
		}
		catch(SQLException ex)
		{
			throw(new JDataRuntimeException("Build SQL Error",ex));
		}
		finally
		{
			// Only the result set is closed here; the statement belongs to the caller.
			Helper.killResultSet(rs);
		}
	}

  
  /**
   * Reads the row the ResultSet is positioned on; the caller must call next() first.
   */
  public final BusinessObject generateBOfromRS(ResultSet rs)
  {
    JDataRow thisRow = new JDataRow(this);
				thisRow.loadFromRS(rs);
				// Find constructor and build BusinessObject from the row
				//
				try
				{
					Constructor c = myClass.getConstructor(new Class[] { JDataRow.class} ); 
					return((BusinessObject)c.newInstance(new Object[] { thisRow }));
				}
				catch(Exception e)
				{
					throw (new JDataRuntimeException("Can not find JDataRow Constructor for "+myClass.toString(),e));
				}
  }
  
  public final JDataRow generateJDataRowfromRS(ResultSet rs)
  {
    JDataRow thisRow = new JDataRow(this);
    thisRow.loadFromRS(rs);
    return(thisRow);
  }
  
	/**
	 * Builds relationship from this entity to a child entity.  
	 * 1. Build a Hashmap in schema that defines relationship.
   * The map values are the child columns used to select the child rows.
   * PLUS - Works on multi-column keys.
   * 
	 * 2. Add the relationship to this table so is can hold a list of children.
	 * */
	public final void addRelationship(Class cls, HashMap fkmap,String strORCol)
	{
		// get Entity Table for child class
    // 
		EntityTable childET;
    Vector childCols = new Vector();
    try
    {
		// The method is invoked with a null receiver, so getET must be static on the child class.
		Method m = cls.getDeclaredMethod("getET");
		
			if(m == null) throw (new JDataRuntimeException("Class :"+cls.toString()+ " does not have a static getET() method."));
			Object o = m.invoke(null);
			childET = (EntityTable)o;
    }
    catch(Exception e)
    {
      throw(new JDataRuntimeException("Exception Looking up static method",e));
    }
		
		// If the child table is missing, the method only logs a warning; no statement is
		// registered and no relationship is stored.
		if( childET.isTableInDatabase() == false ) 
    {
      logger.warn("Releationship From ["+tablename+"] To ["+childET.getTableName()+"] not created.");
      return;
    }
		// add a possible MS to the child table
		//
		Iterator it = fkmap.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry me = (Map.Entry) it.next();
			// Only the map values, which are child column names, feed the generated statement; the
			// whole map is stored for later lookup.
			String childCol = (String)me.getValue();
      childCols.add(childCol);
    }
    
    // For example, child ORDERS with parent CUSTOMER registers "ORDERS.CUSTOMER.SELECT"; strORCol
    // becomes its order-by clause.
    String name = childET.getTableName() +"."+tablename+".SELECT";
    childET.generateMSfromVec(name,childCols, strORCol);
		
		relationships.put(cls,fkmap);
	}
	
	public final HashMap getRelationshipHashMap(Class cls)
  {
		return((HashMap)relationships.get(cls));
	}

	public final String getColumnList(String strAlias)
	{
    StringBuffer strList = new StringBuffer();
    String strCol;
    String strName;
    
    strName = strAlias;
   
    // A null or empty alias falls back to the table name. Example: alias "c" gives "c.id,c.name".
    if(strName == null) strName = tablename;
    if(strName.length() == 0) strName = tablename;
        
		for( Iterator it =  columns.getMap().keySet().iterator();it.hasNext();)
		{
      strCol = (String)it.next();
			Helper.sepAppend(strList,",",strName +"."+ strCol.trim());
		}
		return(strList.toString());
	}
  
/////////////////////////////////////////////////////////////////////////////////
  public final BusinessObject loadbyPK(Object pk)
  {
    HashMap key = null;
    
    // A null key is allowed only for a table declared without primary keys, whose SELECT_PK then
    // takes no parameters.
    if(pk == null && pks != null) throw(new IllegalArgumentException("Key == null sent to loadDB"));
    
    if(cachelevel != CACHE_OFF)
    {
        // A cache miss and a cached null look the same here, so both go to the database.
        Object cached = cache.get(pk);
        if( cached != null) return((BusinessObject)cached);
    }
    
    // A scalar key is wrapped into a one-entry map under pks[0]; a HashMap key is used as is, with
    // column names as keys.
    if( pk != null && ( pk instanceof HashMap) == false)
    {
      if(pks.length != 1)
      {
        throw(new JDataRuntimeException("PK for Table "+ tablename + " is a composite key"));
      }        
      key = new HashMap();
      key.put(pks[0],pk);
    }
    else
    {
      key = (HashMap)pk;
    }
      
    String ms = getTableName()+".SELECT_PK";
    BusinessObject bo = loadbyHashMap(key, ms);
    
    if(cachelevel != CACHE_OFF)
    {
      // loadbyHashMap throws unless exactly one row is found, so only found objects reach the
      // cache. The cache key is the pk as passed, so scalar and map forms are cached separately.
      cache.put(pk,bo);
    }
    return(bo);
  }
  
  
  public final BusinessObject loadfirst(Object pk)
  {
    HashMap key = null;
    
    if(pk == null && pks != null) throw(new IllegalArgumentException("Key == null sent to loadDB"));
    
    if(cachelevel != CACHE_OFF)
    {
        Object cached = cache.get(pk);
        if( cached != null) return((BusinessObject)cached);
    }
    
    if( pk != null && ( pk instanceof HashMap) == false)
    {
      if(pks.length != 1)
      {
        throw(new JDataRuntimeException("PK for Table "+ tablename + " is a composite key"));
      }        
      key = new HashMap();
      key.put(pks[0],pk);
    }
    else
    {
      key = (HashMap)pk;
    }
      
    String ms = getTableName()+".SELECT_PK";
    // Same key handling as loadbyPK, but it tolerates several matching rows and keeps the first.
    BusinessObject bo = loadfirstbyHashMap(key, ms);
    
    if(cachelevel != CACHE_OFF)
    {
      cache.put(pk,bo);
    }
    return(bo);
  }
  
  
  
  
  /**
   * Loads a BusinessObject from the database. Exactly one row must be found.  
   */
  public final BusinessObject loadbyHashMap(HashMap key, String mappedstatement)
  {
    String col;
    String keys = "";
    Vector v = buildList(key,mappedstatement); // always load in database
    
    
      // Zero rows and several rows both fail. The message lists the key pairs, for example "[id =
      // 5]", or "NULL" when no key map was given.
      if(v.size() != 1)
      {
        if(key == null)
        {
          keys = "NULL";
        }
        else
        {
          for( Iterator it = key.keySet().iterator(); it.hasNext(); )
          {
            col = (String)it.next();
            String val = "";
            
            if(key.get(col) == null)
            {
              val = "<null>";
            }
            else
            {
              val = key.get(col).toString();
            }
            
            keys = keys + "[" +col +" = " +val+"]";
          }
        }
      
      throw(new JDataNotFoundException("TABLE:"+tablename + 
                                       " KEYVALUES="+keys+
                                       " Rows found :"+v.size()));
    }
    return((BusinessObject)v.get(0));
  }
  
  
  /**
   * 
   * TODO check v is never null
   * Loads the first BusinessObject found in the database.
   */
  public final BusinessObject loadfirstbyHashMap(HashMap key, String mappedstatement)
  {
    String col;
    String keys = "";
    Vector v = buildList(key,mappedstatement); // always load in database

      // Only an empty result fails; with several matches, the first row in database order is
      // returned.
      if(v.size() == 0)
      {
        if(key == null)
        {
          keys = "NULL";
        }
        else
        {
          for( Iterator it = key.keySet().iterator(); it.hasNext(); )
          {
            col = (String)it.next();
            String val = "";
            
            if(key.get(col) == null)
            {
              val = "<null>";
            }
            else
            {
              val = key.get(col).toString();
            }
            
            keys = keys + "[" +col +" = " +val+"]";
          }
        }
      throw(new JDataNotFoundException("TABLE:"+tablename + 
                                       " KEYVALUES="+keys+
                                       " Rows found :"+v.size()));
	  }
    return((BusinessObject)v.get(0));
  }
  
  public final int getCacheLevel()
	{
    return(cachelevel);
  }
  
  /**
   * Switching to CACHE_OFF discards all entries; switching it back on starts from an empty cache.
   */
  public final void setCacheLevel(int cachelevel)
  {
    this.cachelevel = cachelevel;
    if(this.cachelevel == CACHE_OFF)
    {
      cache = new HashMap();
    }
  }
  
  public final void removefromCache(Object pk)
  {
    if(pk == null)
    {
      throw(new IllegalArgumentException("null object request for removal from cache"));
    }
    
    // A missing key only logs a warning, so callers may remove keys that were never cached.
    if(cache.remove(pk) == null)
    {
      logger.warn("Cache removal called with key not in cache " + pk);
    }
  }
  
  
  
/////////////////////////////////////////////////////////////////////////
  // addInc stuff
	public final void buildAtomicIncStatements(String col)
	{
		StringBuffer upsql = new StringBuffer();
		StringBuffer selsql = new StringBuffer();
		
		if(col == null || col.length() == 0)
		{
			throw(new IllegalArgumentException("column for increment is null or blank ["+col+"]"));
		}
		
		String regname_up = tablename+".ATOMIC_I."+col+".UP";
		String regname_sel = tablename+".ATOMIC_I."+col+".SEL";
		String regname_fix = tablename+".ATOMIC_I."+col+".FIX";
		
		// alredy created statements
		if(MappedStatement.isRegisteredMS(regname_up)) return;
			
		try
		{
			String upsql_string = "update "+tablename+" set "+col+" = "+col+" + :increment ";
			String selsql_string = "select "+col+" from "+tablename;
			String fixsql_string = "update "+tablename+" set "+col+" = :initial ";
			StringBuffer where = new StringBuffer();
			
			
			// With no primary key, these statements affect and read every row.
			if(pks != null)
			{
				for(int i=0;i<pks.length;i++)
				{
				  Helper.sepAppend(where," and ",pks[i]+"= :"+pks[i]);
				}
				upsql_string = upsql_string + " where " + where;
			  selsql_string = selsql_string+" where "+where;
				fixsql_string = fixsql_string+" where "+where;
		  }
			
			MappedStatement.registerMS(regname_up, upsql_string);
			MappedStatement.registerMS(regname_sel, selsql_string);
			MappedStatement.registerMS(regname_fix, fixsql_string);
		}
		catch(Exception ex)
		{
			throw new JDataRuntimeException("Error creating prepared statement",ex );
		}
	}

  
  
  ////////////////////////////////////////////////////////////////////
  final public void addLookupCol(String col)
  {
    if(lookupcols.contains(col) == false) lookupcols.add(col);
  }
  final public Vector getLookupCols()
  {
    // Returns the live Vector, so changes made by the caller show up here.
    return(lookupcols);
  }
  
   // CACHE STUFF ////////////////////////////////////////////////////////////////
  
		final public void clearCache()
  {
    // Empties the cache but leaves cachelevel as it is.
    cache = new HashMap();
  }
  
  // CONVIENCE METHODS ////////////////////////////////////////////////////////
 
  
  /** 
   * Table exists in Schema?
   */
  final public boolean isTableInDatabase()
  {
    // Reflects the flag set while metadata was loaded; it is false when the schema reported no
    // columns.
    return(columns.getTableExists());
  }
  
  final public boolean isRowIDUsed()
  {
    return(usesRowID);
  }
  
    public String getSequenceName() {
        return sequenceName;
    }

    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
    }
}
