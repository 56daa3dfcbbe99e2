/*
 * Runs the DataRows tests on the POSTGRES section, with jdata_lock keyed by a serial id.
 */
package ie.galrirel.JData;

import org.junit.jupiter.api.BeforeAll;

/** Job 4 on PostgreSQL. */
class DataPostgresRowsTest extends DataRows {
	@BeforeAll
	static void setUp() {
		connect("POSTGRES", "create table jdata_lock (id serial primary key, name varchar(20), lock_count integer not null, amount double precision)");
	}
}
