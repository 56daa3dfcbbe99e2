package ie.galrirel.common.collection;

import java.util.EventObject;

/**
 * Tells a listener (a BeanTableModel) that a collection changed and how:
 * type 0 = elements added, 1 = elements removed, 2 = order or content changed.
 */
public class CollectionEvent extends EventObject {

	private int type;

	public CollectionEvent(Object source, int type) {
		super(source);
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
