/*
 * Checks how TargetSelectorImpl picks a target from request properties. The setup builds a
 * TargetDescriptorServiceImpl over a RAM DAO and adds a and b to group g1 and c to g2, then starts
 * a selector on that service. select passes "target" and "group" only when they are given. The
 * tests cover a named target winning over its group, an unknown target falling back to the group,
 * round robin within a group, "*" behaving as no target, and null when nothing matches. They also
 * cover what the selector does after a target is removed and when a reload fails.
 */
package de.welreren.eoms.input.service.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorURI;
import de.welreren.eoms.input.dao.ram.RAMTargetDescriptorDAO;
import de.welreren.eoms.input.service.system.SystemServiceTest;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/** The selector's target / group / any rules that createRequest relies on. */
public class TargetSelectorImplTest {

	private TargetDescriptorServiceImpl service;
	private TargetSelectorImpl selector;
	private TargetDescriptor a, b, c;
	private RAMTargetDescriptorDAO dao;

	@Before
	public void setUp() throws Exception {
		service = new TargetDescriptorServiceImpl();
		// Ids start at 0 and come in blocks of 10.
		service.setSystemService(SystemServiceTest.direct(0, 10));
		service.setTargetDescriptorDAO(dao = new RAMTargetDescriptorDAO());
		service.setTransactionManager(new DataSourceTransactionManager());
		a = add("g1");
		b = add("g1");
		c = add("g2");
		selector = new TargetSelectorImpl();
		selector.setTargetDescriptorService(service);
		// Started after all three targets exist.
		selector.start();
	}

	private TargetDescriptor add(String aGroup) throws Exception {
		TargetDescriptor d = new TargetDescriptor();
		d.setGroup(aGroup);
		d.setURI(TargetDescriptorURI.valueOf("test:x"));
		return service.add(d);
	}

	private TargetDescriptor select(String aTarget, String aGroup) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		// A key is left out rather than set to null when its argument is null.
		if (aTarget != null)
			p.put("target", aTarget);
		if (aGroup != null)
			p.put("group", aGroup);
		return selector.getTarget(p);
	}

	@Test
	public void targetWinsThenGroupRoundRobin() throws Exception {
		// A known target is chosen even when a different group is given.
		assertEquals(c.getID(), select(c.getID(), "g1").getID());
		assertEquals("unknown target falls back to the group", c.getID(), select("nope", "g2").getID());
		// Round robin in g1 follows the order of adding: first a, then b.
		assertEquals(a.getID(), select(null, "g1").getID());
		assertEquals(b.getID(), select(null, "g1").getID());
		// "*" counts as no target; after a and b, the turn comes back to a.
		assertEquals(a.getID(), select("*", "g1").getID());
		// A group with no targets gives null.
		assertNull(select(null, "g3"));
	}

	@Test
	public void noTargetNoGroupMeansAny() throws Exception {
		StringBuilder seen = new StringBuilder();
		for (int i = 0; i < 3; i++)
			seen.append(select(i == 0 ? "*" : null, null).getID()).append(',');
		for (TargetDescriptor next : new TargetDescriptor[] { a, b, c })
			assertEquals(seen.toString(), 1, seen.toString().split(next.getID() + ",", -1).length - 1);
		assertNull("an unknown target with no group picks none", select("nope", null));
	}

	@Test
	public void removedTargetReloadsTheModel() throws Exception {
		service.remove(a.getID());
		// The removed target is no longer selectable by id.
		assertNull(select(a.getID(), null));
		// With a group given, a removed target falls back to that group, which gives b.
		assertEquals(b.getID(), select(a.getID(), "g1").getID());

		// a reload that fails for a moment keeps the model
		service.setTargetDescriptorDAO(null);
		// run() is called directly while the DAO is null, so that reload fails.
		selector.run();
		service.setTargetDescriptorDAO(dao);
		// After the failed reload, the earlier targets can still be selected.
		assertEquals(c.getID(), select(c.getID(), null).getID());
	}
}
