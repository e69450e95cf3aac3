/*
 * Checks that ids come from blocks taken from a SystemDAO. The DAO holds the start of the next
 * block and the block size. start() takes the first block, and getNextID takes another once the
 * current block is used up. SystemServiceDirect is tested over a RAMSystemDAO, and
 * SystemServiceImpl over an in-memory Derby table inside a transaction manager. The helper direct
 * builds a started service of this kind for other tests.
 */
package de.welreren.eoms.input.service.system;

import static org.junit.Assert.assertEquals;

import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.dao.jdbc.derby.DerbySystemDAO;
import de.welreren.eoms.input.dao.ram.RAMSystemDAO;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.SimpleDriverDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/** J5: ids are handed out from SystemDAO blocks, and a used-up block fetches the next one. */
public class SystemServiceTest {

	/** a started SystemServiceDirect on a RAMSystemDAO, for the tests of the services that take ids */
	public static SystemServiceDirect direct(long aFirst, long aInterval) throws Exception {
		RAMSystemDAO dao = new RAMSystemDAO();
		// aFirst is the first id handed out and aInterval the size of each block.
		dao.setValue(aFirst);
		dao.setInterval(aInterval);
		SystemServiceDirect service = new SystemServiceDirect();
		service.setSystemDAO(dao);
		service.start();
		return service;
	}

	@Test
	public void directCrossesTheBlockBorder() throws Exception {
		RAMSystemDAO dao = new RAMSystemDAO();
		dao.setValue(10);
		dao.setInterval(2);
		SystemServiceDirect service = new SystemServiceDirect();
		service.setSystemDAO(dao);
		// The prefix " p " appears as "p" in the ids, so the blanks around it are dropped.
		service.setPrefix(" p ");
		service.start();
		// Start 10, interval 2: start takes 10-11, then 12-13 and 14-15 are taken as needed, so
		// five ids leave the DAO at 16.
		assertIDs(service, "p10", "p11", "p12", "p13", "p14");
		assertEquals(16, dao.next());
	}

	@Test
	public void implTakesBlocksInItsOwnTransactions() throws Exception {
		SimpleDriverDataSource db = new SimpleDriverDataSource(new org.apache.derby.jdbc.EmbeddedDriver(),
				"jdbc:derby:memory:system-test;create=true");
		ResourceDatabasePopulator schema = new ResourceDatabasePopulator();
		schema.addScript(new ClassPathResource("de/welreren/eoms/input/sql/eoms.input.derby.sql"));
		schema.populate(db.getConnection());
		JdbcTemplate sql = new JdbcTemplate(db);
		// The single row is set to start at 500 with blocks of 2.
		sql.update("update eoms_input_system set guid_id=?, guid_interval=?", 500, 2);

		DerbySystemDAO dao = new DerbySystemDAO();
		dao.setDataSource(db);
		SystemServiceImpl service = new SystemServiceImpl();
		service.setTransactionManager(new DataSourceTransactionManager(db));
		service.setSystemDAO(dao);
		service.start();
		// start alone has already taken block 500-501.
		assertEquals(502, sql.queryForLong("select guid_id from eoms_input_system"));
		assertIDs(service, "500", "501", "502");
		// Handing out 502 needs the next block, which moves the row on to 504.
		assertEquals(504, sql.queryForLong("select guid_id from eoms_input_system"));
	}

	private static void assertIDs(SystemService aService, String... aIDs) throws Exception {
		// Compares each expected id, in order, with successive getNextID results.
		for (String next : aIDs)
			assertEquals(next, aService.getNextID());
	}
}
