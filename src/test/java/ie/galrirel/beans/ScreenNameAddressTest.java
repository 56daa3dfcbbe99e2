/*
 * Checks that a beanNameAddress shows the five fields of a NameAndAddressable, whether it is
 * handed one through setObject or picks one up from a client property of a component it is
 * attached to. Customer supplies fixed values, and shown reads the displayed fields in the same
 * order as ACME and EMPTY, so each check compares one list.
 */
package ie.galrirel.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class ScreenNameAddressTest {

	static class Customer implements NameAndAddressable {
		public String getName() {
			return "Acme Ltd";
		}

		public String getAddress() {
			return "1 Main Street\nBallybeg";
		}

		public String getCounty() {
			return "Co. Cork";
		}

		public String getPostCode() {
			return "P12 XY34";
		}

		public String getCountry() {
			return "Ireland";
		}
	}

	private static List<String> shown(beanNameAddress bean) {
		return List.of(bean.getNameText(), bean.getAddress(), bean.getCounty(), bean.getPostCode(), bean.getCountry());
	}

	private static final List<String> ACME = List.of("Acme Ltd", "1 Main Street\nBallybeg", "Co. Cork", "P12 XY34", "Ireland");
	private static final List<String> EMPTY = List.of("", "", "", "", "");

	@Test
	void setObjectFillsAndClearsTheFields() {
		beanNameAddress bean = new beanNameAddress();
		bean.setObject(new Customer());
		assertEquals(ACME, shown(bean));
		bean.setObject(null);
		assertEquals(EMPTY, shown(bean));
	}

	@Test
	void followsTheComponentItIsAttachedTo() {
		beanNameAddress bean = new beanNameAddress();
		JPanel picker = new JPanel();
		bean.attachTo(picker);
		picker.putClientProperty("customer", new Customer());
		assertEquals(ACME, shown(bean));
		// A different property holding a value that is not a NameAndAddressable leaves the shown
		// fields as they were.
		picker.putClientProperty("note", "not an address");
		assertEquals(ACME, shown(bean));
		// Setting the "customer" property to null empties every field, just as setObject(null)
		// does.
		picker.putClientProperty("customer", null);
		assertEquals(EMPTY, shown(bean));
	}
}
