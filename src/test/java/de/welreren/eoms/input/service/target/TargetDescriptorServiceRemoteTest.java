/*
 * Runs the same administration sequence against three server setups: the default RAM DAO, a Derby
 * database file and MySQL. administer first expects user oms to be refused. As admin it then adds
 * a target and finds it by group, id and status, updates the target, and adds and removes a second
 * one. It returns the id of the target that stays, which the mysql test looks up in the database
 * directly.
 */
package de.welreren.eoms.input.service.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorServiceRemote;
import de.welreren.eoms.input.TargetDescriptorStatus;
import de.welreren.eoms.input.TargetDescriptorURI;
import de.welreren.eoms.input.WarServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.access.AccessDeniedException;

/** J4 and J5: target administration over HTTP invoker, with each DAO family. */
public class TargetDescriptorServiceRemoteTest {

	@After
	public void logout() {
		// Passes null credentials after each test, so the next test does not start with the last
		// login.
		WarServer.login(null, null);
	}

	@Test
	public void ram() throws Exception {
		administer(WarServer.base());
		try {
			// A query that ends in '&' must be refused with IllegalArgumentException.
			TargetDescriptorURI.valueOf("test:x?a=1&b=2&");
			fail("a trailing '&' was accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void derby() throws Exception {
		// The Derby database lives in target/test-derby and is created if missing, so its rows
		// outlast a single run.
		administer(WarServer.base("eoms.input.dao=derby\neoms.input.derby.url=jdbc:derby:target/test-derby;create=true"));
	}

	@Test
	public void mysql() throws Exception {
		String id = administer(WarServer.base("eoms.input.dao=mysql"));
		try (Connection db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/eoms_input", "eoms", "eoms");
				ResultSet row = db.createStatement().executeQuery("select group_name from eoms_input_target where id='" + id + "'")) {
			assertTrue(row.next());
			// Shows that the update done over the service reached the table.
			assertEquals("updated-group", row.getString(1));
		}
	}

	/** runs every admin call; returns the id of an added target that stays */
	private static String administer(String aBase) throws Exception {
		TargetDescriptorServiceRemote service = WarServer.service(aBase, TargetDescriptorServiceRemote.class,
				"TargetDescriptorServiceRemote");

		WarServer.login("oms", "oms");
		try {
			service.getAll();
			// A user with only the oms role must get AccessDeniedException.
			fail("ROLE_OMS user may administer targets");
		} catch (AccessDeniedException expected) {
		}

		WarServer.login("admin", "admin");
		List<TargetDescriptor> all = service.getAll();
		// Exactly one target is in group "test" when the server starts.
		assertEquals("the test target is registered at start", 1, service.getByGroup("test").size());

		TargetDescriptor d = new TargetDescriptor();
		// The nanoTime suffix keeps the group unique even in a database kept from earlier runs, so
		// getByGroup below returns just this target.
		d.setGroup("added-" + System.nanoTime());
		d.setURI(TargetDescriptorURI.valueOf("test:added?name=added"));
		d = service.add(d);
		// A newly added target is OFFLINE.
		assertEquals(TargetDescriptorStatus.OFFLINE, d.getStatus());
		assertEquals(all.size() + 1, service.getAll().size());
		assertEquals(d.getID(), service.getByGroup(d.getGroup()).get(0).getID());
		// The properties of the stored URI keep the query, so name=added is still there.
		assertEquals("added", service.getByID(d.getID()).getURI().properties.getProperty("name"));
		assertTrue(ids(service.getByStatus(TargetDescriptorStatus.OFFLINE)).contains(d.getID()));

		d.setGroup("updated-group");
		service.update(d);
		assertEquals("updated-group", service.getByID(d.getID()).getGroup());

		TargetDescriptor gone = new TargetDescriptor();
		gone.setURI(TargetDescriptorURI.valueOf("test:gone"));
		gone = service.add(gone);
		// The second target is removed, while d stays for the caller.
		service.remove(gone.getID());
		assertNull(service.getByID(gone.getID()));
		// The id returned is that of the updated target, which is never removed.
		return d.getID();
	}

	private static String ids(List<TargetDescriptor> aList) {
		StringBuilder result = new StringBuilder();
		for (TargetDescriptor next : aList)
			result.append('[').append(next.getID()).append(']');
		return result.toString();
	}
}
