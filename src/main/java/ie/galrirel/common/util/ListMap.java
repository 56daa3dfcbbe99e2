package ie.galrirel.common.util;

import java.util.LinkedHashMap;

/**
 * Insertion-ordered map of column name to column class; the key order is the column order.
 */
public class ListMap extends LinkedHashMap {
}
