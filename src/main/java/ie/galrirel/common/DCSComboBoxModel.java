package ie.galrirel.common;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model of display strings with a shadow map from each entry's
 * index (Integer) to the object behind it.
 */
public class DCSComboBoxModel extends DefaultComboBoxModel {

	private final HashMap shadow;

	public DCSComboBoxModel() {
		this(null, null);
	}

	/**
	 * @param data the display strings; null gives an empty model
	 * @param shadow Integer(index) to the object behind that entry; may be null
	 */
	public DCSComboBoxModel(Vector data, HashMap shadow) {
		super(data == null ? new Vector() : data);
		this.shadow = (shadow == null) ? new HashMap() : shadow;
	}

	/**
	 * @return the object behind the entry at index, or null
	 */
	public Object getShadow(int index) {
		return shadow.get(Integer.valueOf(index));
	}
}
