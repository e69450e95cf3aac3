/*
 * Runs the war against a SpoolerServer and an FTP server over the same spool folder. It registers
 * two spooler targets through the admin service, submits jobs, and follows them through job status
 * and job data. Setup order is: wipe the spool folder, start the spooler and FTP, start a war with
 * no initial targets, add the targets as admin, then wait so target selection sees them.
 * finalStatus polls until a job is no longer PROCESSING, and fetch waits for job data to be READY
 * and reads each file by its URI.
 */
package de.welreren.eoms.input.service.request.spooler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.welreren.eoms.input.FTPServers;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataRequestService;
import de.welreren.eoms.input.JobStatusCode;
import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.JobStatusRequestService;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorServiceRemote;
import de.welreren.eoms.input.TargetDescriptorURI;
import de.welreren.eoms.input.WarServer;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.submit.SubmitJobTest;
import de.welreren.spooler.server.SpoolerServer;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.FileSystemUtils;

import com.sun.net.httpserver.HttpServer;

/** J15 (with J7, J8): the spooler targets against the spooler stand-in, through the war. */
public class SpoolerTargetTest {

	/**
	 * The spooler's dir, the FTP home and sp-1's spoolerHome all point here, so both targets and
	 * the tests see the same files.
	 */
	private static File spool = new File("target/spool").getAbsoluteFile();
	private static HttpServer spooler;
	private static FtpServer ftp;
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Wiped so that jobs from earlier runs do not remain.
		FileSystemUtils.deleteRecursively(spool);
		Properties settings = new Properties();
		settings.setProperty("spooler.port", String.valueOf(WarServer.freePort()));
		settings.setProperty("spooler.dir", spool.getPath());
		settings.setProperty("spooler.run-millis", "700");
		spooler = SpoolerServer.start(settings);
		int ftpPort = WarServer.freePort();
		ftp = FTPServers.start(ftpPort, "spool", "spool", spool);

		// WarServer keeps one war per settings string, so these settings give this class its own
		// war, apart from the tests that use base().
		base = WarServer.base("eoms.input.dao=ram\neoms.input.target.init=none");
		WarServer.login("admin", "admin");
		// A shared suffix that tells both targets how to reach the spooler; it is appended to both
		// URIs.
		String spoolerAt = "&protocol=http&host=127.0.0.1&port=" + spooler.getAddress().getPort() + "&user=oms&password=oms";
		TargetDescriptorServiceRemote targets = WarServer.service(base, TargetDescriptorServiceRemote.class, "TargetDescriptorServiceRemote");
		// sp-1 reads the spool folder directly, while sp-2 reaches the same folder over FTP on the
		// port started above.
		add(targets, "spooler", "spooler:sp-1?name=sp-1&home=sp-1&spoolerHome=" + spool + spoolerAt);
		add(targets, "spooler-ftp", "spooler-ftp:sp-2?name=sp-2&home=sp-2&ftpHost=localhost&ftpPort=" + ftpPort
				+ "&ftpUser=spool&ftpPassword=spool" + spoolerAt);
		Thread.sleep(1000); // the target selector learns of new targets by their events
	}

	private static void add(TargetDescriptorServiceRemote aService, String aGroup, String aURI) throws Exception {
		TargetDescriptor d = new TargetDescriptor();
		d.setGroup(aGroup);
		d.setURI(TargetDescriptorURI.valueOf(aURI));
		// Adding a target needs the admin login set during setup.
		aService.add(d);
	}

	@AfterClass
	public static void stop() {
		WarServer.login(null, null);
		ftp.stop();
		// stop(0) closes the HTTP server without waiting for open exchanges.
		spooler.stop(0);
	}

	@Test
	public void localSpooler() throws Exception {
		WarServer.login("oms", "oms");
		String content = "spooled job";
		// The "spooler" group selects sp-1.
		String jobID = SubmitJobTest.submit(base, "spooler", "job.txt", content.getBytes(StandardCharsets.UTF_8), "");
		// the job data of a job that still runs is refused, and no request home dir is left behind
		File homes = new File(WarServer.home(base, "targets"), "sp-1/oms");
		// Counts the request home dirs before the refused job-data request, to compare afterwards.
		int before = homes.list().length;
		try {
			WarServer.service(base, JobDataRequestService.class, "JobDataRequestService").createRequest(jobID);
			fail("job data of a running job");
		} catch (EOMSInputException expected) {
		}
		assertEquals(before, homes.list().length);
		assertEquals(JobStatusCode.COMPLETE, finalStatus(jobID));
		Map<String, String> files = fetch(jobID);
		// The job's own file plus job.log.
		assertEquals(2, files.size());
		assertEquals(content, files.get("job.txt"));
		assertTrue(files.get("job.log"), files.get("job.log").contains("printed"));

		// a .vol document comes back pointing at its prefixed file
		String vol = "<vol><FileLink>/out/doc.pdf</FileLink></vol>";
		jobID = SubmitJobTest.submit(base, "spooler", "doc.vol", vol.getBytes(StandardCharsets.UTF_8), "");
		finalStatus(jobID);
		String fixed = fetch(jobID).get("doc.vol");
		// The returned .vol file now links to the prefixed name, digits_digits_doc.pdf. fetch
		// strips prefixes only from file names, never from content.
		assertTrue(fixed, fixed.matches("(?s).*<FileLink>/out/\\d+_\\d+_doc.pdf</FileLink>.*"));
	}

	@Test
	public void ftpSpoolerAndAJobThatFails() throws Exception {
		WarServer.login("oms", "oms");
		// "?zip=true" is passed as the submit's extra argument, where the other submits pass an
		// empty string.
		String jobID = SubmitJobTest.submit(base, "spooler-ftp", "ftp.txt", "over ftp".getBytes(StandardCharsets.UTF_8), "?zip=true");
		assertEquals(JobStatusCode.COMPLETE, finalStatus(jobID));
		assertEquals("over ftp", fetch(jobID).get("ftp.txt"));

		// the data file disappears before the spooler runs the job
		jobID = SubmitJobTest.submit(base, "spooler-ftp", "gone.txt", "x".getBytes(StandardCharsets.UTF_8), "");
		// Deletes gone.txt from every subfolder of the spool folder, whichever one the job was
		// written to.
		for (File dir : spool.listFiles())
			new File(dir, "gone.txt").delete();
		assertEquals(JobStatusCode.ERROR, finalStatus(jobID));
		Map<String, String> files = fetch(jobID);
		// With the data file gone, only job.log comes back, and it reports that the job was not
		// printed.
		assertEquals("only the log", 1, files.size());
		assertTrue(files.get("job.log"), files.get("job.log").contains("not printed"));
	}

	/** polls the job status (PROCESSING while the spooler works) until it is final */
	private static JobStatusCode finalStatus(String aJobID) throws Exception {
		// Each round creates a new status request and completes it at once, so no status request
		// stays open. The code is then read from the body returned at creation.
		JobStatusRequestService service = WarServer.service(base, JobStatusRequestService.class, "JobStatusRequestService");
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			Request<JobStatusRequestBody> request = service.createRequest(aJobID);
			service.completeRequest(request.getID(), "seen");
			JobStatusCode code = request.getBody().getJobStatus().getCode();
			if (code != JobStatusCode.PROCESSING)
				return code;
			// Gives up after 20 s, polling every 200 ms.
			assertTrue("job still processing", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	/** the job's files (name without the job prefix -> content), read by their published URIs */
	private static Map<String, String> fetch(String aJobID) throws Exception {
		JobDataRequestService service = WarServer.service(base, JobDataRequestService.class, "JobDataRequestService");
		// Once the data is READY, the job-data request is created and then polled.
		Request<JobDataRequestBody> request = service.createRequest(aJobID);
		long end = System.currentTimeMillis() + 20000;
		RequestBodyStatus status;
		while ((status = service.getRequestBodyStatus(request.getID())) != RequestBodyStatus.READY) {
			// Any status other than PROCESSING or READY, or passing the 20 s deadline, fails at
			// once.
			assertTrue("job data not READY: " + status, status == RequestBodyStatus.PROCESSING && System.currentTimeMillis() < end);
			service.protractRequest(request.getID());
			Thread.sleep(200);
		}
		Map<String, String> files = new HashMap<String, String>();
		for (JobData next : service.getByID(request.getID()).getBody().getDataAsList())
			try (InputStream in = next.getUri().toURL().openStream()) {
				// The leading "digits_digits_" is stripped from each name, so "12_3_job.txt"
				// becomes "job.txt"; two names that match after stripping keep only the last
				// content.
				files.put(next.getName().replaceFirst("^\\d+_\\d+_", ""), new String(FileCopyUtils.copyToByteArray(in), StandardCharsets.UTF_8));
			}
		// The request is completed after reading and must end TERMINATED.
		assertEquals(RequestStatus.TERMINATED, service.completeRequest(request.getID(), "read").getStatus());
		return files;
	}
}
