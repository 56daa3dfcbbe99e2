/*
 * Static helpers for desktop actions: opening a PDF with either the desktop's default handler or a
 * configured program, and opening web addresses in the default browser.
 */
package ie.galrirel;

import ie.galrirel.JData.Helper;
import ie.galrirel.common.CommonSystemConfiguration;
import ie.galrirel.common.preferences.PreferenceManager;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class Util {

	private Util() {
	}

	public static String getEnvironmentVariable(String key) {
		return System.getenv(key);
	}

	public static void open(File file) {
		// Any failure while opening is rethrown as a RuntimeException that carries the original
		// cause.
		try {
			handleOpenPdf(file);
		} catch (Exception ex) {
			throw new RuntimeException("Cannot Display PDF file \n"
					+ "Check that Adobe Reader is installed on this machine\n"
					+ "If necessary use Tools menu to set location of Adobe Reader", ex);
		}
	}

	private static void handleOpenPdf(File file) throws IOException {
		// The configuration flag chooses between launching a program directly and going through
		// Desktop.
		if(CommonSystemConfiguration.isUsingAlternativeMethodToViewPdf()) {			
			openPDFAlternativeMethod(file);
		}
		else {
			try{
				Desktop.getDesktop().open(file);
			}catch(IllegalArgumentException e){
				// Desktop.open throws IllegalArgumentException for a missing file, which is shown
				// to the user as an empty report instead of an error.
				Helper.msgBoxI(Helper.getMasterFrame(), "Cannot print/preview the report as it is empty", "Report Empty");
			}
		}
	}

	private static void openPDFAlternativeMethod(File file) throws IOException {		
		File opener = PreferenceManager.getInstance().getFileOpener("pdf");
		// Uses the program registered for pdf in the preferences; without one, the file path is
		// handed to cmd.exe /C.
		if (opener!=null){
			Runtime.getRuntime().exec(new String[]{opener.getAbsolutePath(), file.getCanonicalPath()});
		}else{
			Runtime.getRuntime().exec(new String[]{"cmd.exe","/C",file.getCanonicalPath()});
		}
	}
	
	public static void openWebpage(URI uri) {
		Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop()	: null;
		// When browsing is unsupported the call silently does nothing.
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
			try {
				desktop.browse(uri);
			} catch (Exception ex) {
				throw new RuntimeException("Failed to Open URI in Browser", ex);
			}
		}
	}

	public static void openWebpage(URL url) {
		try {
			openWebpage(url.toURI());
		} catch (URISyntaxException ex) {
			throw new RuntimeException("Failed to Open URI in Browser", ex);
		}
	}
	
	
}
