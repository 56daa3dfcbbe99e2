package ie.galrirel.common;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and CSV files (*.csv, any case).
 */
public class CSVFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
	}

	public String getDescription() {
		return "CSV files (*.csv)";
	}
}
