package ie.galrirel.common.map;

import java.util.LinkedHashMap;

/**
 * Insertion-ordered map; for a BeanTableModel, bean property name to column
 * header, the key order being the column order.
 */
public class LinkedMap<K, V> extends LinkedHashMap<K, V> {
}
