package ie.galrirel.common;

import ie.galrirel.JData.JDataRuntimeException;
import ie.galrirel.common.collection.CollectionEvent;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per bean of a collection. The columns are the
 * entries of an ordered map of bean property name to column header; cells
 * are read (and written) through the bean properties. The rows are re-read
 * from the collection on collectionChanged().
 */
public class BeanTableModel extends AbstractTableModel {

	private Collection data;
	private List rows = new ArrayList();
	private String[] properties;
	private String[] headers;

	public BeanTableModel(Collection data, Map columns) {
		this.data = data;
		int n = columns == null ? 0 : columns.size();
		properties = new String[n];
		headers = new String[n];
		if (columns != null) {
			int i = 0;
			for (Object o : columns.entrySet()) {
				Map.Entry entry = (Map.Entry) o;
				properties[i] = String.valueOf(entry.getKey());
				headers[i++] = String.valueOf(entry.getValue());
			}
		}
		readRows();
	}

	private void readRows() {
		rows = data == null ? new ArrayList() : new ArrayList(data);
	}

	/**
	 * Re-reads the collection and tells the table.
	 */
	public void collectionChanged(CollectionEvent event) {
		readRows();
		fireTableDataChanged();
	}

	/**
	 * The bean behind a model row, or null for a row outside the model (such as -1).
	 */
	public Object getBean(int row) {
		if (row < 0 || row >= rows.size()) {
			return null;
		}
		return rows.get(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return properties.length;
	}

	@Override
	public String getColumnName(int column) {
		return headers[column];
	}

	@Override
	public Class getColumnClass(int column) {
		for (Object bean : rows) {
			if (bean != null) {
				Class type = descriptor(bean, column).getPropertyType();
				return type == null ? Object.class : MethodType.methodType(type).wrap().returnType();
			}
		}
		return Object.class;
	}

	public Object getValueAt(int row, int column) {
		Object bean = getBean(row);
		if (bean == null) {
			return null;
		}
		return invoke(descriptor(bean, column).getReadMethod(), bean);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		Object bean = getBean(row);
		if (bean != null) {
			invoke(descriptor(bean, column).getWriteMethod(), bean, value);
			fireTableCellUpdated(row, column);
		}
	}

	private PropertyDescriptor descriptor(Object bean, int column) {
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				if (pd.getName().equals(properties[column])) {
					return pd;
				}
			}
		} catch (IntrospectionException e) {
			throw new JDataRuntimeException("Error reading the bean class", e);
		}
		throw new JDataRuntimeException("Could not locate property " + properties[column]);
	}

	private Object invoke(Method method, Object bean, Object... args) {
		if (method == null) {
			throw new JDataRuntimeException("Property cannot be read or written on " + bean.getClass().getName());
		}
		try {
			return method.invoke(bean, args);
		} catch (Exception e) {
			throw new JDataRuntimeException("Error calling " + method.getName(), e);
		}
	}
}
