package ie.galrirel.common;

import ie.galrirel.JData.JDataRuntimeException;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * BeanTableCellRenderer is used to render String's properties on Objects in a JTable.
 * <p>Here is how a JTable 'tt' would have a BeanTableCellRenderer set :
 * <pre>
 * tt.getColumn( "fname" ).setCellRenderer( new BeanTableCellRenderer( Fred.class, "lname"));
 * </pre>
 */

public class BeanTableCellRenderer extends DefaultTableCellRenderer
{
	private String thisPropertyName;
	private Class thisClass;
	/**
	 * Introspected once per bean class; setPropertyName looks property names up here.
	 */
	private BeanInfo beanInfo;
	private Method readMethod;
	private TableCellRenderer nullRenderer;
	private String nullString;

	public BeanTableCellRenderer( Class beanClass, String propertyName, String nullString )
	{
		super();

		// The bean class must be set first, because setPropertyName reads beanInfo, which stays
		// null until setBeanClass has run.
		setBeanClass( beanClass );
		setPropertyName( propertyName );
		setNullString( nullString );
	}

	public BeanTableCellRenderer( Class beanClass, String propertyName, TableCellRenderer nullRenderer )
	{
		super();

		setBeanClass( beanClass );
		setPropertyName( propertyName );
		setNullRenderer( nullRenderer );
	}

	/**
	 * Construct a renderer for the given bean class and property.
	 */

	public BeanTableCellRenderer( Class beanClass, String propertyName )
	{
		// A single space is the default text shown when the property reads null.
		this( beanClass, propertyName, " " );
	}

	/**
	 * Render on the class. This constructor is used when we need to use the renderer as
	 * part of a custom renderered, it doesn't cater for property values.
	 */

	BeanTableCellRenderer( Class beanClass )
	{
		// The cast picks the String overload. A bare null would match both the String and
		// TableCellRenderer constructors and not compile. A null property name shows the value's
		// own text.
		this( beanClass, (String)null );
	}

	public String getPropertyName()
	{
		return thisPropertyName;
	}

	/**
	 * Sets the property name which this cell renderer will display in the table.
	 * @param propertyName the name of the property to render
	 */

	public void setPropertyName( String propertyName )
	{
		thisPropertyName = propertyName;

		// no property: render the value itself
		if ( propertyName == null )
		{
			readMethod = null;
			return;
		}

		// The match is exact and case-sensitive on the introspected name, e.g. "lname" for
		// getLname().
		PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();

		for ( int i = 0; i < descriptors.length; i++ )
		{
			if ( descriptors[i].getName().equals(propertyName))
			{
				readMethod = descriptors[i].getReadMethod();
				return;
			}
		}
		// An unknown name fails at setup rather than as blank cells later.
		throw new JDataRuntimeException("Could not locate property");
	}

	public Class getBeanClass()
	{
		return thisClass;
	}

	/**
	 * Sets the class which will be associated with this renderer.
	 * @param beanClass the class whose properties this renderer will render
	 */

	private void setBeanClass( Class beanClass )
	{
		if ( beanClass == null )
		{
			throw new IllegalArgumentException("BeanComboRenderer cannot have null class type");
		}

		thisClass = beanClass;

		try
		{
			// The returned properties include inherited ones, such as "class" from Object.
			beanInfo = Introspector.getBeanInfo( beanClass );
		}
		catch ( IntrospectionException ie )
		{
			throw new JDataRuntimeException("Error setting bean class", ie );
		}
	}

	/**
	 * Render a null value. This is called when a null value is found in the column to
	 * be rendered. The default is to return the a component rendered with the nullString.
	 * If a custom renderer is set, then it's renderer is returned.
	 */

	protected Component renderNullValue( JTable t, int row, int col, boolean isSelected, boolean cellHasFocus )
	{
		// TableCellRenderer takes row and column last, so this method's (row, col, isSelected,
		// cellHasFocus) is reordered for the call.
		if ( getNullRenderer() != null )
			return (getNullRenderer()).getTableCellRendererComponent( t, null, isSelected, cellHasFocus, row, col );

		setText( nullString );

		return this;
	}

	public TableCellRenderer getNullRenderer()
	{
		return nullRenderer;
	}

	public void setNullRenderer( TableCellRenderer nullRenderer )
	{
		this.nullRenderer = nullRenderer;
	}

	public String getNullString()
	{
		return nullString;
	}

	public void setNullString( String nullString )
	{
		this.nullString = nullString;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
													boolean hasFocus, int row, int column)
	{
		// super sets text, colours and border and returns this same label, so only the text is
		// replaced below.
		Component c = super.getTableCellRendererComponent(  table, value, isSelected, hasFocus, row, column);

		if ( thisPropertyName != null )
		{
			try
			{
				// A null cell value, a value of another class or a property with no getter (null
				// readMethod) all throw here and render as null.
				value = readMethod.invoke( value );
				if ( value != null )
				{
					setText( value.toString() );
				}
				else
					return renderNullValue( table, row, column, isSelected, hasFocus );
			}
			catch ( Exception exc )
			{
				return renderNullValue( table, row, column, isSelected, hasFocus );
			}
		}
		return c;
	}
}
