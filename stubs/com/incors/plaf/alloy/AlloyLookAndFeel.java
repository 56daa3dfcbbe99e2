// A stand-in for the commercial Alloy look and feel (com.incors.plaf.alloy), which
// cannot be had: a plain Metal look and feel that stores the properties it is given
// and validates no licence code.
package com.incors.plaf.alloy;

import java.util.Properties;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class AlloyLookAndFeel extends MetalLookAndFeel {

	private static final Properties properties = new Properties();

	public AlloyLookAndFeel() {
		super();
	}

	/**
	 * Stores a property, e.g. "alloy.licenseCode"; nothing is validated.
	 */
	public static void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}
}
