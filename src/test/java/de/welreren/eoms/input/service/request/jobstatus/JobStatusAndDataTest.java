/*
 * Submits a job to the test target on the shared war and checks the job-status and job-data
 * requests made for it through HTTP invoker proxies. Each test runs as oms; the login is set on
 * the thread before each test and cleared after it, because the proxies send the thread's
 * credentials with every call.
 */
package de.welreren.eoms.input.service.request.jobstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataRequestService;
import de.welreren.eoms.input.JobStatusCode;
import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.JobStatusRequestService;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestServiceRemote;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.WarServer;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.submit.SubmitJobTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J7, J8, J10: job status and job data of a job submitted to the test target. */
public class JobStatusAndDataTest {

	@Before
	public void login() {
		WarServer.login("oms", "oms");
	}

	@After
	public void logout() {
		// Passing null clears the authentication, so later tests on this thread start without
		// credentials.
		WarServer.login(null, null);
	}

	@Test
	public void statusOfASubmittedJobIsComplete() throws Exception {
		String base = WarServer.base();
		String jobID = SubmitJobTest.submit(base, "status.txt", "x".getBytes("UTF-8"), "");
		JobStatusRequestService service = WarServer.service(base, JobStatusRequestService.class, "JobStatusRequestService");
		Request<JobStatusRequestBody> request = service.createRequest(jobID);
		// The test target reports COMPLETE with the details "finished", and completing the status
		// request terminates it.
		assertEquals(JobStatusCode.COMPLETE, request.getBody().getJobStatus().getCode());
		assertEquals("finished", request.getBody().getJobStatus().getDetails());
		assertEquals(RequestStatus.TERMINATED, service.completeRequest(request.getID(), "seen").getStatus());

		try {
			// A job on the unknown target "nope" must raise EOMSInputException; any other
			// exception fails the test.
			service.createRequest("[nope:[:1]]");
			fail("status of a job on an unknown target");
		} catch (EOMSInputException expected) {
		}
	}

	@Test
	public void jobDataOfTheStubHasNoFilesAndIsNotCompleted() throws Exception {
		String base = WarServer.base();
		String jobID = SubmitJobTest.submit(base, "data.txt", "x".getBytes("UTF-8"), "");
		JobDataRequestService service = WarServer.service(base, JobDataRequestService.class, "JobDataRequestService");
		// The untyped RequestServiceRemote proxy is used for the body status, the stack, the
		// status and the abort calls.
		RequestServiceRemote<JobDataRequestBody> remote = WarServer.service(base, RequestServiceRemote.class, "JobDataRequestServiceRemote");
		Request<JobDataRequestBody> request = service.createRequest(jobID);
		// substring(1, indexOf(':')) takes the target name from a job id; for example, "[t:[:7]]"
		// gives "t", so the job-data request's target id must start with "[t:".
		assertTrue(request.getTarget().getID().startsWith("[" + jobID.substring(1, jobID.indexOf(':')) + ":"));
		assertEquals(RequestBodyStatus.NEW, remote.getRequestBodyStatus(request.getID()));
		// The request stack is expected to hold two entries.
		assertEquals(2, remote.getRequestStack(request.getID()).size());
		try {
			// Completing a request that has no job data must throw, which leaves the request
			// ACTIVE.
			service.completeRequest(request.getID(), "done");
			fail("the stub completes a request without job data");
		} catch (EOMSInputException expected) {
		}
		assertEquals(RequestStatus.ACTIVE, remote.getRequestStatus(request.getID()));
		// Aborting ends the request as TERMINATED, so it does not stay open on the server.
		assertEquals(RequestStatus.TERMINATED, remote.abortRequest(request.getID(), "nothing to fetch").getStatus());
	}
}
