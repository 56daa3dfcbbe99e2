package ie.galrirel.JData;

import ie.galrirel.common.ApplicationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.log4j.Logger;

public class HelperFiles
{
	private static final Logger logger = Logger.getLogger("JData");
	//constants
	public static final String DATABASENAME = Configuration.retrieve().getCurrent();
	public static final String _SEPARATOR =     // System dependent separator
										System.getProperty("file.separator");
	/**
	 * The path is fixed once, when the class loads, from the database current at that moment.
	 * Switching databases later does not change which cache directory is used.
	 */
	public static final String DIR_CACHE = "c:\\dcs-java\\cache\\"+DATABASENAME+_SEPARATOR;
	
	
	private HelperFiles()
	{}

  /**
   * Creates an empty file.<p>
   *
   * @param   file full path and file name.
   */
  public static void createFile(String file)
  {
    File newFile = new File(file);
    try
    {
      newFile.createNewFile();
    }
    catch(IOException e)
    {
      throw new JDataRuntimeException("Error creating file [" + file + "]", e);
    }
  }

  /**
   * Returns a boolean indicating whether or not the file exists.<p>
   *
   * @return   boolean indicating whether or not the file exists.
   */
  public static boolean fileExists(String file)
  {
    return (new File(file)).exists();
  }

  /**
   * Moves an existing file into a directory, replacing any file of the same
   * name already there.<p>
   */
  public static void overwriteFile(String aSourceFile, String aDestinationDir)
  {
    if(fileExists(aSourceFile) == false)
    {
			throw new RuntimeException("Source File ["+aSourceFile+"] not found");
		}

    File file = new File(aSourceFile);
    File dir = new File(aDestinationDir);
    //ensure destination slash pointing right way
    String destinStr = "";
    // The backslash is joined here only for the existence check; the move itself is built with
    // File(dir, name).
    if(aDestinationDir.endsWith("\\"))
      destinStr = aDestinationDir;
    else
      destinStr = aDestinationDir+"\\";

    //if the file exists in the destination folder already delete it
    if(fileExists(destinStr+file.getName()))
    {
      File destinationFile = new File(dir, file.getName());
      // renameTo does not replace an existing file on every platform, so the old copy is removed
      // first. The result of delete is ignored, so if the delete fails, the rename below fails and
      // throws.
      destinationFile.delete();
    }
    // renameTo reports failure only through its return value, and it can fail when moving across
    // file systems.
    boolean success = file.renameTo(new File(dir, file.getName()));
    if (!success)
    {
      throw new RuntimeException("File failed to be moved.");
    }
	}

  /**
   * Moves an existing file into a directory.<p>
   *
   * @param   aSourceFile path to an existing file to be moved. c:\data\file1.txt ie..
   * @param   aDestinationDir a path to a directory that the file will be moved to. c:\data\backup\ ie .
   */
  public static void moveFile(String aSourceFile, String aDestinationDir)
  {
    if(fileExists(aSourceFile) == false)
    {
			throw new RuntimeException("Source File ["+aSourceFile+"] not found");
		}

    File file = new File(aSourceFile);
    File dir = new File(aDestinationDir);
    //ensure destination slash pointing right way
    String destinStr = "";
    if(aDestinationDir.endsWith(_SEPARATOR))
      destinStr = aDestinationDir;
    else
      destinStr = aDestinationDir+_SEPARATOR;

    //if the file exists in the destination folder flag it now.
    if(fileExists(destinStr+file.getName()))
    {
      // Unlike overwriteFile, this refuses to replace a file that is already in the destination.
      throw new ApplicationException("A file matching source filename exists in Destination Directoy.");
    }
    boolean success = file.renameTo(new File(dir, file.getName()));
    if (!success)
    {
      throw new RuntimeException("File failed to be moved.");
    }
	}

  /**
   * Copies an existing file from the first argument to the second one.<p>
   *
   * @param   aSourceFile path to an existing file to be copied. c:\data\file1.txt ie..
   * @param   aDestinationFile a path to a new file that will be copied to. c:\data\backup\file1.bkp ie .
   */
  public static void copyFile(String aSourceFile, String aDestinationFile)
  {
    if(aSourceFile == null)
    {
    	throw new RuntimeException("'Source File' can not be null ");
		}

    if(aSourceFile.trim().length() == 0)
    {
    	throw new RuntimeException("'Source File' can not be empty ");
		}

    if(aDestinationFile == null)
    {
    	throw new RuntimeException("'Destinateion File' can not be null ");
		}

    if(aDestinationFile.trim().length() == 0)
    {
    	throw new RuntimeException("'Destinateion File' can not be empty ");
		}

    if(fileExists(aSourceFile) == false)
    {
			throw new RuntimeException("Source File ["+aSourceFile+"] not found");
		}

    File sourcefile = new File(aSourceFile);
    File destinationFile = new File(aDestinationFile);
    InputStream in = null;
    OutputStream out = null;
    try
    {
      in = new FileInputStream(sourcefile);
      out = new FileOutputStream(destinationFile);
    }
    catch(FileNotFoundException err)
    {
      throw new RuntimeException("Error with in/out file ", err);
		}

    try
    {
      // Transfer bytes from in to out
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at end of file, which ends the loop; 1024 is only the chunk size.
      while ((len = in.read(buf)) > 0)
      {
        out.write(buf, 0, len);
			}
      in.close();
      out.close();
    }
    catch(IOException err)
    {
      throw new RuntimeException("Error copying file ", err);
		}
	}

	/**
	 * Returns the directory part of a file path.<p>
	 *
	 * @param   path  string of format 'C:\data\path'
	 * @return     String representing the directory portion of the string 'C:\data\'
	 */
	public static String getDirFromPathStr(String path)
	{
		if(path == null)
		{
			throw new RuntimeException("Can't get Directory from NULL string");
		}
		if(path.trim().length() == 0)
		{
			return "";
		}

		// Only backslashes count as separators. For "C:\data\eula.txt", loc is 7 and the result is
		// "C:\data\"; a path with no backslash gives "".
		int loc = path.lastIndexOf("\\");
    if(loc == -1)
    {
      return "";
    }
    return path.substring(0, (loc+1) );
	}

  /**
	 * Returns the file portion of a file path.<p>
	 *
	 * @param   path  string of format 'C:\data\eula.txt'
	 * @return     String  representing the file portion of the string 'eula.txt'
	 */
	public static String getFileFromPathStr(String path)
	{
		if(path == null)
		{
			throw new RuntimeException("Can't get File from NULL string");
		}
		if(path.trim().length() == 0)
		{
			return "";
		}

		// For "C:\data\eula.txt" this returns "eula.txt"; a path with no backslash comes back
		// whole.
		int loc = path.lastIndexOf("\\");
    if(loc == -1)
    {
      return path;
    }
    return path.substring( (loc+1), (path.length()) );
	}

  	public static void main(String[] args)
  	{
  		// This clears the cache for the database that was current when the class loaded.
  		deleteFilesInDirectory(DIR_CACHE);
  		System.out.println("Finished");
  	}
	/**
	 * Return a table object from a serialized path.<p>
	 */
	public static EntityTable getSerializedTable(String tablename)
	{
		// Tables and column definitions share the name tablename.ser in the same directory. Any
		// failure, whether a missing file, a corrupt stream or the wrong class, returns null,
		// meaning there is no usable cache.
		try (FileInputStream in = new FileInputStream(DIR_CACHE+tablename+".ser");
		     ObjectInputStream s = new ObjectInputStream(in))
		{
      EntityTable table = (EntityTable)s.readObject();
      System.out.println("*** LOADED ENTITY_TABLE "+tablename+" FROM A CACHE ***");

      return table;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * Return a ColumnDefs object from a serialized cache.<p>
	 */
	public static ColumnDefs getSerializedColumns(String tablename)
	{
    try (FileInputStream in = new FileInputStream(
        DIR_CACHE + tablename + ".ser"
      );
      ObjectInputStream s = new ObjectInputStream(in))
    {
      ColumnDefs defs = (ColumnDefs)s.readObject();
      System.out.println("*** DEFS " + tablename + " FROM A CACHE ***");
      
      return defs;
    }
    catch(Exception e)
    {
      logger.warn("could not get object from file " + e.getMessage());
      return null;
    }
	}

	/**
	 * Serialize a ColumnDefinitions to a cached file.<p>
	 */
	public static void serializeColumns(String tablename, ColumnDefs defs)
	{
		String file = DIR_CACHE+tablename+".ser";
		// mkdir creates only the last directory level, so the parent path must already exist or
		// the write below fails.
		if(!fileExists(DIR_CACHE))
		{
			File dir = new File (DIR_CACHE);
			dir.mkdir();
		}
		// Failures inside serializeObject are only logged, so the success message prints either
		// way.
		serializeObject(file,defs);
		System.out.println("Successful serialize of ["+ tablename +"]");
	}

  public static void serializeObject(String file, Object obj)
  {
    if(obj == null)
    {
    	throw new RuntimeException("Cannot serialize a null object");
		}

		try (FileOutputStream out = new FileOutputStream(file);
		     ObjectOutputStream s = new ObjectOutputStream(out))
    {
      s.writeObject(obj);
    }
    catch(Exception e)
    {
      // A failed write is logged and not rethrown. It may leave a partial file, which the readers
      // above then turn into null.
      logger.warn("Could not serialize to " + file, e);
    }

  }

	 /**
	 * Builds content of a source file into a StringBuffer.<p>
	 *
	 * @param   aSourceFile path to file to be processed.
	 * @return   StringBuffer containing the contents of a file.
	 */
	public static StringBuffer getFileContent(String aSourceFile)
	{
		if(aSourceFile == null)
		{
	    	throw new RuntimeException("'Source File' can not be null ");
		}

	    if(aSourceFile.trim().length() == 0)
	    {
	    	throw new RuntimeException("'Source File' can not be empty ");
		}

	    File sourcefile = new File(aSourceFile);

	    InputStream in = null;
	    try
	    {
	      in = new FileInputStream(sourcefile);

	    }
	    catch(FileNotFoundException err)
	    {
	      throw new RuntimeException("Error with source file ", err);
		}

	    return getFileContent(in);

	}

	  public static StringBuffer getFileContent(InputStream aValue)
	  {
	    InputStream in = aValue;

	    StringBuffer content = new StringBuffer();
	    // Closing the reader also closes the stream passed in, so the caller cannot reuse it.
	    try (BufferedReader buffRead = new BufferedReader(new InputStreamReader(in)))
	    {
	      String line;
	      while ((line = buffRead.readLine()) != null)
	      {
	        // Every line is trimmed and ends with "\n" whatever the original line endings were.
	        // Bytes are decoded with the platform default charset.
	        content.append(line.trim()+"\n");
	  		}

	      return content;
	    }
	    catch(IOException err)
	    {
	      throw new RuntimeException("Error copying file ", err);

		}
	  }

  /**
   * Clears all files from directory but does not remove the directory.<p>
   *
   * @param   sourceDirectory The full path and name of the source directory
   */
  public static void deleteFilesInDirectory(String sourceDirectory)
  {
    if(sourceDirectory == null)
      throw new RuntimeException("'Source Directory Name' can not be null ");
    if(sourceDirectory.trim().length() == 0)
      throw new RuntimeException("'Source Directory Name' can not be null ");
    File clearDir = new File(sourceDirectory);
    String[] dirListing = clearDir.list();
    // list() returns null when the path is not a readable directory, and then there is nothing to
    // delete.
    if(dirListing == null) return;
    for(int i = 0; i < dirListing.length; i++)
    {
      (new File(clearDir, dirListing[i])).delete();
		}
  }
  /**
   * Write <var>contents</var> to <var>file</var>.<p>
   */
  public final static void writeFile(File file, String contents)
  {
    // Blank contents are only warned about; the file is still opened and so truncated to empty.
    if(contents == null || contents.length() == 0)
    {
    	logger.warn("Blank contents sent to writeFile ["+file.getAbsolutePath()+"]");
    }

    try
    {
      // FileWriter replaces any existing content and uses the platform default charset. Errors are
      // logged, not thrown.
      OutputStreamWriter writer = new FileWriter(file);
      if(contents != null)
        writer.write(contents);
      writer.close();
    }
    catch(IOException e)
    {
    	logger.warn("Error writing to output file",e);
    }
  }

  public final static void writeFile(String file, String contents)
  {
    File f = new File(file);
    writeFile(f,contents);
  }
}
