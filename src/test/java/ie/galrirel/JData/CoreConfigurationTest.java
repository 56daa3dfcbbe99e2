/*
 * Checks how Configuration resolves keys from config.ini: with no section chosen it reads COMMON,
 * a section's own value wins even when empty, and a key found nowhere reads as "".
 */
package ie.galrirel.JData;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CoreConfigurationTest {

	@Test
	void sectionFirstThenCommonAndMissingIsEmpty() {
		Configuration.create("config.ini");
		assertEquals("NO", Configuration.get("EmailErrors"), "no section set yet: COMMON");
		// The chosen section stays set in the shared Configuration for every later lookup.
		Configuration.retrieve().setCurrent("MARIADB");
		assertEquals("com.mysql.cj.jdbc.Driver", Configuration.get("class"));
		assertEquals("dcstest", Configuration.retrieve().getValue("catalog"));
		Configuration.retrieve().setCurrent("POSTGRES");
		assertEquals("", Configuration.get("catalog"), "the section's own empty value wins over COMMON");
		assertEquals("3025", Configuration.retrieve().getValue("MailPortNumber"));
		assertEquals("", Configuration.get("NoSuchKey"));
	}
}
