package ie.galrirel.common;

import ie.galrirel.JData.Configuration;

/**
 * System-wide switches read from the configuration.
 */
public class CommonSystemConfiguration {

	private CommonSystemConfiguration() {
	}

	/**
	 * True when PDFs are opened with the preferred opener or cmd.exe
	 * instead of java.awt.Desktop (key AlternativePdfViewer=YES).
	 */
	public static boolean isUsingAlternativeMethodToViewPdf() {
		return "YES".equalsIgnoreCase(Configuration.get("AlternativePdfViewer"));
	}

	/**
	 * True when sent mails get no blind copy to the sender (key DisableBlindCopy=YES).
	 */
	public static boolean disableBlindCopy() {
		return "YES".equalsIgnoreCase(Configuration.get("DisableBlindCopy"));
	}
}
