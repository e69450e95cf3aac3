/*
 * Checks two sets of rules. The first is which JobDataStatus transitions
 * JobDataStatusChangeChecker allows, found by trying every from/to pair. The second is how
 * JobDataRequestServiceProxy derives a body status from the request it created at a target. The
 * second test wires a stub target service and the proxy in this JVM with RAM DAOs, a shared
 * home-dir service, a shared checker and one Camel context. Its target factory always hands back
 * the stub, so no war is involved.
 */
package de.welreren.eoms.input.service.request.jobdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestBodyStatusDetailed;
import de.welreren.eoms.input.RequestRuntime;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetFactory;
import de.welreren.eoms.input.dao.ram.JobDataRequestRAMDAO;
import de.welreren.eoms.input.service.LocatorProviderImpl;
import de.welreren.eoms.input.service.request.RequestHomeDirServiceImpl;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataStatusChangeChecker;
import de.welreren.eoms.input.service.request.jobdata.stub.JobDataRequestServiceStub;
import de.welreren.eoms.input.service.system.SystemServiceTest;

import java.net.URI;

import org.apache.camel.impl.DefaultCamelContext;
import org.junit.Test;

/** The job-data status change rules and the proxy's body-status rules. */
public class JobDataRulesTest {

	private static final JobDataStatus[] ALL = JobDataStatus.values();

	@Test
	public void statusChanges() throws Exception {
		JobDataStatusChangeChecker checker = new JobDataStatusChangeChecker();
		// start is called before the checker is used, here and in the second test.
		checker.start();
		// Collects each accepted pair as "FROM>TO" followed by a space, for example "NEW>RECEIVING
		// NEW>RECEIVED ".
		String allowed = "";
		for (JobDataStatus from : ALL)
			for (JobDataStatus to : ALL)
				try {
					// A refused pair throws InvalidJobDataStatusException and is left out of the
					// string; any other exception fails the test.
					checker.checkJobDataStatusChange(from, to);
					allowed += from + ">" + to + " ";
				} catch (InvalidJobDataStatusException refused) {
				}
		// Every status except NEW must be reachable from NEW.
		for (JobDataStatus to : ALL)
			if (to != JobDataStatus.NEW)
				assertContains(allowed, "NEW>" + to);
		assertContains(allowed, "RECEIVING>RECEIVED");
		assertContains(allowed, "RECEIVING>CANCELLED");
		assertContains(allowed, "RECEIVED>TRANSFERING");
		// The entries ending in ">" act as prefixes: with the leading space they match any
		// transition out of CANCELLED, TRANSFERING or TRANSFERRED, so those three statuses must
		// allow none.
		for (String refused : new String[] { "NEW>NEW", "RECEIVING>NEW", "RECEIVING>RECEIVING", "RECEIVED>NEW",
				"RECEIVED>RECEIVING", "RECEIVED>RECEIVED", "CANCELLED>", "TRANSFERING>", "TRANSFERRED>" })
			if ((" " + allowed).contains(" " + refused))
				fail(refused + " allowed: " + allowed);
	}

	/**
	 * Spaces on both sides make the search match a whole entry only, so "NEW>RECEIVED" cannot be
	 * found inside "RECEIVING>RECEIVED".
	 */
	private static void assertContains(String aAll, String aOne) {
		if (!(" " + aAll).contains(" " + aOne + " "))
			fail(aOne + " refused: " + aAll);
	}

	@Test
	public void proxyBodyStatusAsksTheTargetWhileProcessing() throws Exception {
		DefaultCamelContext camel = new DefaultCamelContext();
		RequestHomeDirServiceImpl homes = new RequestHomeDirServiceImpl();
		// nanoTime gives each run a fresh folder, so files from earlier runs cannot interfere.
		homes.setWorkDir("target/jobdata-rules-" + System.nanoTime());
		JobDataStatusChangeChecker checker = new JobDataStatusChangeChecker();
		checker.start();

		final JobDataRequestServiceStub target = new JobDataRequestServiceStub();
		JobDataRequestRAMDAO targetDAO = new JobDataRequestRAMDAO();
		target.setRequestDAO(targetDAO);
		target.setSystemService(SystemServiceTest.direct(1, 100));
		target.setHomeDirService(homes);
		target.setStatusChangeChecker(checker);
		target.setCamelTemplate(camel.createProducerTemplate());

		final TargetDescriptor descriptor = new TargetDescriptor();
		descriptor.setID("t1");
		JobDataRequestServiceProxy proxy = new JobDataRequestServiceProxy();
		JobDataRequestRAMDAO proxyDAO = new JobDataRequestRAMDAO();
		proxy.setRequestDAO(proxyDAO);
		proxy.setSystemService(SystemServiceTest.direct(100, 100));
		proxy.setHomeDirService(homes);
		proxy.setStatusChangeChecker(checker);
		proxy.setLocatorProvider(new LocatorProviderImpl());
		proxy.setCamelTemplate(camel.createProducerTemplate());
		// The selector returns the descriptor only when the properties hold target=t1, and null
		// otherwise.
		proxy.setTargetSelector(aProperties -> "t1".equals(aProperties.get("target")) ? descriptor : null);
		// Both runtime lookups return null, and both target lookups return the stub whatever the
		// id or locator.
		proxy.setTargetFactory(new TargetFactory<JobDataRequestBody, JobDataRequestServiceProtected>() {
			public RequestRuntime<JobDataRequestBody, JobDataRequestServiceProtected> getRuntimeByLocator(EntityLocator aLocator) {
				return null;
			}

			public RequestRuntime<JobDataRequestBody, JobDataRequestServiceProtected> getRuntimeByID(String aID) {
				return null;
			}

			public JobDataRequestServiceProtected getTargetByID(String aID) {
				return target;
			}

			public JobDataRequestServiceProtected getTargetByLocator(EntityLocator aLocator) {
				return target;
			}
		});

		// Right after creation, the proxy request's body status is NEW.
		String id = proxy.createRequest("[t1:[:7]]").getID();
		assertEquals(RequestBodyStatus.NEW, proxy.getRequestBodyStatus(id));
		// The proxy request's target id is a locator string whose entity part is the id of the
		// request at the stub. That stub request carries "[:7]", the part of "[t1:[:7]]" after the
		// target name.
		String targetID = EntityLocator.valueOf(proxyDAO.selectByID(id).getTarget().getID()).entity;
		assertEquals("[:7]", targetDAO.selectByID(targetID).getBody().getJobID());

		// Job data "a" is added only to the proxy's own body; the target's body has none yet.
		proxyDAO.selectByID(id).getBody().addJobData(JobData.createNew("a", null, JobDataStatus.NEW));
		RequestBodyStatusDetailed status = proxy.getRequestBodyStatusDetailed(id);
		// While the target's data is not yet there, the proxy reports ERROR with the detail
		// "invalid target-status".
		assertEquals("target still NEW", RequestBodyStatus.ERROR, status.status);
		assertEquals("invalid target-status", status.detail);

		// The target's data is CANCELLED and carries the message "gone", which becomes the proxy's
		// detail.
		JobData targetData = JobData.createNew("a", URI.create("file:/a"), JobDataStatus.CANCELLED);
		targetData.addProperty(JobData.MESSAGE_KEY, "gone");
		targetDAO.selectByID(targetID).getBody().addJobData(targetData);
		assertEquals("gone", proxy.getRequestBodyStatusDetailed(id).detail);

		// The object already added to the target body is changed in place, and the test expects
		// the proxy to see RECEIVED and report PROCESSING.
		targetData.setStatus(JobDataStatus.RECEIVED);
		assertEquals(RequestBodyStatus.PROCESSING, proxy.getRequestBodyStatus(id));
	}
}
