/*
 * Runs the DataRows tests on the MARIADB section, with jdata_lock keyed by an auto_increment id.
 */
package ie.galrirel.JData;

import org.junit.jupiter.api.BeforeAll;

/** Job 4 on MariaDB (MySQL Connector/J). */
class DataMariaDBRowsTest extends DataRows {
	@BeforeAll
	static void setUp() {
		connect("MARIADB", "create table jdata_lock (id int auto_increment primary key, name varchar(20), lock_count int not null, amount double)");
	}
}
