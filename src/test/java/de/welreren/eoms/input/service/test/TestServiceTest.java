/*
 * Checks the roles on each TestService method through WarServer. Anonymous calls may get only the
 * plain time. User oms may also get the user-secured time but not the really-secured one. Admin
 * may get both secured times. A wrong password fails with RemoteAccessException instead of
 * AccessDeniedException, even for the plain time.
 */
package de.welreren.eoms.input.service.test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import de.welreren.eoms.input.TestService;
import de.welreren.eoms.input.WarServer;

import org.junit.After;
import org.junit.Test;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.security.access.AccessDeniedException;

/** J3: the test service over HTTP invoker, with its roles. */
public class TestServiceTest {

	@After
	public void logout() {
		WarServer.login(null, null);
	}

	@Test
	public void rolesDecideWhoGetsTheTime() throws Exception {
		TestService service = WarServer.service(TestService.class, "TestService");

		assertNotNull(service.getTime());
		// Without a login, the user-secured call is refused.
		refused(service, false);

		WarServer.login("oms", "oms");
		assertNotNull(service.getTime());
		assertNotNull(service.getTimeUserSecured());
		// oms is refused only the really-secured call.
		refused(service, true);

		WarServer.login("admin", "admin");
		assertNotNull(service.getTimeUserSecured());
		assertNotNull(service.getTimeReallySecured());

		WarServer.login("admin", "wrong");
		try {
			// With a wrong password, even the unsecured call fails.
			service.getTime();
			fail("wrong password accepted");
		} catch (RemoteAccessException expected) {
		}
	}

	/**
	 * aOnlyAdmin chooses which secured call must be refused: the really-secured one if true, the
	 * user-secured one if false.
	 */
	private static void refused(TestService aService, boolean aOnlyAdmin) throws Exception {
		try {
			if (aOnlyAdmin)
				aService.getTimeReallySecured();
			else
				aService.getTimeUserSecured();
			fail("call without the role accepted");
		} catch (AccessDeniedException expected) {
		}
	}
}
