/*
 * Runs the whole submit path against a server reached through WarServer. A file is written under
 * target/submit and handed to a JobProducer as a URI. The producer is wired from remote services
 * at the given base. It transfers the file, is polled until its body is READY, and completes the
 * request to get a job id. The helpers producer, submit and arrived are public static, so they can
 * be called from outside this class. The tests cover the default, move-push and ftp-push drivers,
 * the request stack with protract and abort, and a request that nobody protracts expiring.
 */
package de.welreren.eoms.input.service.request.submit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestServiceRemote;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SubmitJobRequestService;
import de.welreren.eoms.input.FTPServers;
import de.welreren.eoms.input.WarServer;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestHomeDirService;
import de.welreren.eoms.input.service.request.RequestHomeDirServiceProxy;
import de.welreren.eoms.input.service.request.submit.internal.producer.JobProducer;
import de.welreren.eoms.input.service.request.submit.internal.producer.JobProducerDriverFactory;
import de.welreren.eoms.input.service.request.submit.internal.producer.JobProducerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J6, J9, J10: submitting a job to the test target through the war, as the client-side producer does. */
public class SubmitJobTest {

	@Before
	public void login() {
		// Runs before each test, so every remote call in the test goes out as user oms.
		WarServer.login("oms", "oms");
	}

	@After
	public void logout() {
		// Runs after each test and passes null credentials, so the next test does not start as
		// oms.
		WarServer.login(null, null);
	}

	/** the client side: JobProducerFactory with JobProducerDriverFactory, through the shared work dir */
	public static JobProducer producer(String aBase, Map<String, String> aProperties) throws Exception {
		RequestHomeDirServiceProxy homeDirs = new RequestHomeDirServiceProxy();
		// The proxy's local work dir is the requests home of this base; the calls it makes go to
		// the remote RequestHomeDirService at the same base.
		homeDirs.setWorkDir(WarServer.home(aBase, "requests").getPath());
		homeDirs.setTarget(WarServer.service(aBase, RequestHomeDirService.class, "RequestHomeDirService"));
		JobProducerDriverFactory drivers = new JobProducerDriverFactory();
		drivers.setHomeDirService(homeDirs);
		// The drivers use the protected submit service, while the factory below gets the plain
		// SubmitJobRequestService.
		drivers.setService(WarServer.service(aBase, SubmitJobRequestServiceProtected.class, "SubmitJobRequestServiceProtected"));
		JobProducerFactory factory = new JobProducerFactory();
		factory.setService(WarServer.service(aBase, SubmitJobRequestService.class, "SubmitJobRequestService"));
		factory.setTransferDriverFactory(drivers);
		// Callers in this class pass either a single "group" entry or an empty map.
		return factory.getProducer(aProperties);
	}

	/** submits aContent as file aName (URI options aOptions) to the test target and returns the job id */
	public static String submit(String aBase, String aName, byte[] aContent, String aOptions) throws Exception {
		// Uses group "test", the group that TargetDescriptorServiceRemoteTest expects to hold
		// exactly one target at start.
		return submit(aBase, "test", aName, aContent, aOptions);
	}

	/** submits aContent as file aName (URI options aOptions) to group aGroup and returns the job id */
	public static String submit(String aBase, String aGroup, String aName, byte[] aContent, String aOptions) throws Exception {
		// The absolute path matters because the file's URI is sent to the producer; a file left by
		// an earlier run with the same name is overwritten.
		File file = new File("target/submit/" + aName).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(aContent);
		}
		// Each call builds a new producer, so each submit works on a request of its own.
		JobProducer producer = producer(aBase, Collections.singletonMap("group", aGroup));
		// aOptions is appended to the URI as its query. For example, "?zip=true&ziplevel=9" gives
		// file:/.../zipped.txt?zip=true&ziplevel=9, and "" leaves the plain file URI. The data is
		// named aName, which completeRequest uses below.
		producer.addJobData(new java.net.URI(file.toURI() + aOptions), aName);
		// Completes only after the transfer has settled; completing too early is not what this
		// path tests.
		waitReady(producer);
		// The job id is read from the body of the request that completeRequest returns.
		return producer.completeRequest(aName, "done", Collections.<String, String>emptyMap()).getBody().getJobID();
	}

	private static void waitReady(JobProducer aProducer) throws Exception {
		// Deadline of 20 seconds for the transfer.
		long end = System.currentTimeMillis() + 20000;
		RequestBodyStatus status;
		// Polls while the body is NEW or PROCESSING. Each round protracts the request, so a slow
		// transfer cannot let it expire (compare requestLeftAloneExpiresAndIsDeleted).
		while ((status = aProducer.getRequestBodyStatus()) == RequestBodyStatus.PROCESSING
				|| status == RequestBodyStatus.NEW) {
			// Checked before each sleep, so the test fails at most about 100 ms after the
			// deadline.
			assertTrue("transfer timed out", System.currentTimeMillis() < end);
			aProducer.protractRequest();
			Thread.sleep(100);
		}
		// Any status the loop ends on other than READY, such as ERROR, fails the test, with the
		// detailed status's detail as the message.
		assertEquals(aProducer.getRequestBodyStatusDetailed().detail, RequestBodyStatus.READY, status);
	}

	/**
	 * the file aName as it arrived in a target home dir; a target context takes its work dir from
	 * the system properties when it starts, so with several servers in this JVM it may lie in the
	 * home of another one
	 */
	public static File arrived(String aBase, String aName) throws Exception {
		// Starts one level above the base's home, so the homes of every server under it are
		// searched; try-with-resources closes the walk stream.
		try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(WarServer.home(aBase, "..").toPath())) {
			// Takes the first path whose file name is aName and which lies under a "/targets/"
			// folder. If nothing arrived, get() throws NoSuchElementException and the test fails.
			return files.filter(p -> p.getFileName().toString().equals(aName) && p.toString().contains("/targets/"))
					.findFirst().get().toFile();
		}
	}

	@Test
	public void submitReachesTheTargetAndGivesAJobID() throws Exception {
		String base = WarServer.base();
		byte[] content = "print me".getBytes("UTF-8");
		String jobID = submit(base, "plain.txt", content, "");
		// The id must have the form "[<digits>:[:<digits>]]", for example "[12:[:34]]". The id
		// itself is the failure message, so a mismatch shows it.
		assertTrue(jobID, jobID.matches("\\[\\d+:\\[:\\d+\\]\\]"));
		assertArrayEquals(content, Files.readAllBytes(arrived(base, "plain.txt").toPath()));

		// zipped on the way, unpacked at the target
		submit(base, "zipped.txt", content, "?zip=true&ziplevel=9");
		// Equal bytes at the target show that the zip applied on the way was undone.
		assertArrayEquals(content, Files.readAllBytes(arrived(base, "zipped.txt").toPath()));
	}

	@Test
	public void movePushAndFTPPushMoveTheFileToo() throws Exception {
		byte[] content = "moved".getBytes("UTF-8");
		// Properties go one per line: a RAM DAO and the move-push transfer driver.
		String base = WarServer.base("eoms.input.dao=ram\neoms.input.transfer.driver=move-push");
		submit(base, "moved.txt", content, "");
		assertArrayEquals(content, Files.readAllBytes(arrived(base, "moved.txt").toPath()));

		// The same free port goes to the FTP server and to the ftp-push driver's property, so the
		// two meet.
		int port = WarServer.freePort();
		base = WarServer.base("eoms.input.dao=ram\neoms.input.transfer.driver=ftp-push\neoms.input.transfer.ftp.port=" + port);
		// The FTP root is the oms folder of target tst-1 in this base's home, so arrived finds the
		// pushed file under /targets/.
		org.apache.ftpserver.FtpServer ftp = FTPServers.start(port, "oms", "oms", WarServer.home(base, "targets/tst-1/oms"));
		try {
			submit(base, "pushed.txt", content, "?zip=true");
			assertArrayEquals(content, Files.readAllBytes(arrived(base, "pushed.txt").toPath()));
		} finally {
			// Stopped in finally, so the server and its port are released even when the submit
			// fails.
			ftp.stop();
		}
	}

	@Test
	public void requestStackStatusProtractAndAbort() throws Exception {
		String base = WarServer.base();
		// Empty properties: neither a target nor a group is asked for.
		JobProducer producer = producer(base, new HashMap<String, String>());
		// The generic request service, used to look at the producer's request from outside the
		// producer.
		RequestServiceRemote<SubmitJobRequestBody> remote = WarServer.service(base, RequestServiceRemote.class, "RequestServiceRemote");
		String id = producer.getRequest().getID();

		List<Request<SubmitJobRequestBody>> stack = producer.getRequestStack();
		// The producer's own request comes first (checked on the next line), followed by the
		// request it is bound to.
		assertEquals("proxy request and its target request", 2, stack.size());
		assertEquals(id, stack.get(0).getID());
		// A new request with no data is ACTIVE and its body is NEW.
		assertEquals(RequestStatus.ACTIVE, remote.getRequestStatus(id));
		assertEquals(RequestBodyStatus.NEW, remote.getRequestBodyStatus(id));
		long expires = producer.getRequest().getExpires().getTime();
		// The 20 ms sleep makes the expiry after protracting strictly later than the value read
		// before it.
		Thread.sleep(20);
		assertTrue(remote.protractRequest(id).getExpires().getTime() > expires);

		try {
			// Completing with no job data must throw.
			producer.completeRequest(null, "no data", null);
			fail("completed without job data");
		} catch (EOMSInputException expected) {
		}
		// The failed completion must leave the request without a job id.
		assertEquals("no job allocated for it", null, WarServer.service(base, SubmitJobRequestService.class,
				"SubmitJobRequestService").getByID(id).getBody().getJobID());

		Request<SubmitJobRequestBody> aborted = remote.abortRequest(id, "given up");
		assertEquals(RequestStatus.TERMINATED, aborted.getStatus());
		// Aborting also clears the request's target.
		assertEquals("unbound from its target", null, aborted.getTarget());
		try {
			producer.completeRequest(null, "too late", null);
			fail("completed an aborted request");
		} catch (EOMSInputException expected) {
		}
	}

	@Test
	public void requestLeftAloneExpiresAndIsDeleted() throws Exception {
		// A server whose request protract setting is 500; the loop below allows 10 seconds for the
		// request to be collected.
		String base = WarServer.base("eoms.input.dao=ram\neoms.input.request.protract=500");
		SubmitJobRequestService service = WarServer.service(base, SubmitJobRequestService.class, "SubmitJobRequestService");
		// Created directly on the service, so no producer protracts it.
		String id = service.createRequest(new HashMap<String, String>()).getID();
		assertNotNull(service.getByID(id));
		long end = System.currentTimeMillis() + 10000;
		// Busy-polls without sleeping until getByID returns null, and fails once the 10 seconds
		// are up.
		while (service.getByID(id) != null)
			assertTrue("request not collected", System.currentTimeMillis() < end);
	}
}
