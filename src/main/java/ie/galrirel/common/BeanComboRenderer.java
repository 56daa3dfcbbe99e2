package ie.galrirel.common;

import ie.galrirel.JData.JDataRuntimeException;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * BeanComboRenderer is used to render String's properties on Objects in a JComboBox.
 * <p>Here is how a JComboBox 'cb' would have a BeanComboRenderer set :
 * <pre>
 * cb.setRenderer( new BeanComboRenderer( Fred.class, "lname"));
 * </pre>
 */

public class BeanComboRenderer extends DefaultListCellRenderer
{
	private String thisPropertyName;
	private Class thisClass;
	/**
	 * Introspected once per bean class; setPropertyName looks property names up here.
	 */
	private BeanInfo beanInfo;
	private Method readMethod;
	private ListCellRenderer nullRenderer;
	private String nullString;

	public BeanComboRenderer( Class beanClass, String propertyName, String nullString )
	{
		super();

		// The bean class must be set first, because setPropertyName reads beanInfo, which stays
		// null until setBeanClass has run.
		setBeanClass( beanClass );
		setPropertyName( propertyName );
		setNullString( nullString );
	}

	public BeanComboRenderer( Class beanClass, String propertyName, ListCellRenderer nullRenderer )
	{
		super();

		setBeanClass( beanClass );
		setPropertyName( propertyName );
		setNullRenderer( nullRenderer );
	}

	/**
	 * Construct a renderer for the given bean class and property.
	 */

	public BeanComboRenderer( Class beanClass, String propertyName )
	{
		// A single space is the default text shown when the property reads null.
		this( beanClass, propertyName, " " );
	}

	/**
	 * Render on the class. This constructor is used when we need to use the renderer as
	 * part of a custom renderered, it doesn't cater for property values.
	 */

	BeanComboRenderer( Class beanClass )
	{
		// The cast picks the String overload. A bare null would match both the String and
		// ListCellRenderer constructors and not compile. A null property name shows the value's
		// own text.
		this( beanClass, (String)null );
	}

	@Override
	public Component getListCellRendererComponent(
					JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus)
	{
		// super sets text, colours and border for selection and focus and returns this same label,
		// so only the text is replaced below.
		Component c = super.getListCellRendererComponent(  list, value, index, isSelected, cellHasFocus);

		if ( thisPropertyName != null )
		{
			try
			{
				// A null item, an item of another class or a property with no getter (null
				// readMethod) all throw here and render as null.
				value = readMethod.invoke( value );
				if ( value != null )
				{
					setText( value.toString() );
				}
				else
					return renderNullValue( list, index, isSelected, cellHasFocus );
			}
			catch ( Exception exc )
			{
				return renderNullValue( list, index, isSelected, cellHasFocus );
			}
		}
		return c;
	}

	public String getPropertyName()
	{
		return thisPropertyName;
	}

	/**
	 * Sets the property name which this cell renderer will display in the list.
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

	protected Component renderNullValue( JList list, int index, boolean isSelected, boolean cellHasFocus )
	{
		// A null renderer is given a null value, so it draws its own placeholder; otherwise this
		// label shows nullString.
		if ( getNullRenderer() != null )
			return (getNullRenderer()).getListCellRendererComponent( list, null, index, isSelected, cellHasFocus );

		setText( nullString );

		return this;
	}

	public ListCellRenderer getNullRenderer()
	{
		return nullRenderer;
	}

	public void setNullRenderer( ListCellRenderer nullRenderer )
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


}
