package ie.galrirel.beans;

/**
 * A business object (customer, supplier...) with a name and address, as beanNameAddress shows it.
 */
public interface NameAndAddressable {
	String getName();

	String getAddress();

	String getCounty();

	String getPostCode();

	String getCountry();
}
