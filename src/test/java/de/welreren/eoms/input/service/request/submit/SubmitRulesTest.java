/*
 * Checks submitting rules inside the JVM, with no server. A SubmitJobRequestBody gets its status
 * from its job data. A hand-wired SubmitJobRequestServiceStub refuses unknown, empty and
 * terminated requests. A TransferJobDataWorker starts at most once and not after an interrupt. The
 * stream builders follow the zip and aes options in a data URI, and their output reads back to the
 * original bytes.
 */
package de.welreren.eoms.input.service.request.submit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestBodyStatusDetailed;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.dao.ram.SubmitJobRequestRAMDAO;
import de.welreren.eoms.input.exception.TerminatedRequestException;
import de.welreren.eoms.input.exception.UnknownRequestException;
import de.welreren.eoms.input.service.LocatorProviderImpl;
import de.welreren.eoms.input.service.request.RequestHomeDirServiceImpl;
import de.welreren.eoms.input.service.request.submit.internal.data.InputStreamBuilder;
import de.welreren.eoms.input.service.request.submit.internal.data.OutputStreamBuilder;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataWorker;
import de.welreren.eoms.input.service.request.submit.internal.data.stream.AESInputStream;
import de.welreren.eoms.input.service.request.submit.stub.SubmitJobRequestServiceStub;
import de.welreren.eoms.input.service.system.SystemServiceTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;

import org.apache.camel.impl.DefaultCamelContext;
import org.junit.Test;

/** The rules that submitting rests on. */
public class SubmitRulesTest {

	@Test
	public void bodyStatusFollowsTheFirstPendingData() {
		SubmitJobRequestBody body = new SubmitJobRequestBody();
		// A body with no job data is NEW.
		assertEquals(RequestBodyStatus.NEW, body.getDetailedStatus().status);
		JobData a = JobData.createNew("a", URI.create("file:/a"), JobDataStatus.TRANSFERRED);
		body.addJobData(a);
		// A single TRANSFERRED entry makes the body READY.
		assertEquals(RequestBodyStatus.READY, body.getDetailedStatus().status);
		JobData b = JobData.createNew("b", URI.create("file:/b"), JobDataStatus.RECEIVED);
		b.addProperty(JobData.MESSAGE_KEY, "receive complete");
		// b has not been transferred yet, so the body turns PROCESSING and its detail is b's
		// message, even though a is done.
		body.addJobData(b);
		RequestBodyStatusDetailed status = body.getDetailedStatus();
		assertEquals(RequestBodyStatus.PROCESSING, status.status);
		assertEquals("receive complete", status.detail);
		// Cancelling b turns the body ERROR.
		b.setStatus(JobDataStatus.CANCELLED);
		b.addProperty(JobData.MESSAGE_KEY, "disk full");
		status = body.getDetailedStatus();
		assertEquals(RequestBodyStatus.ERROR, status.status);
		// Adding MESSAGE_KEY again replaces b's earlier message, and the detail follows the newest
		// one.
		assertEquals("disk full", status.detail);
	}

	@Test
	public void updatesRefuseUnknownAndTerminatedRequests() throws Exception {
		RequestHomeDirServiceImpl homes = new RequestHomeDirServiceImpl();
		// The nanoTime suffix gives each run a fresh work dir under target.
		homes.setWorkDir("target/rules-" + System.nanoTime());
		DefaultCamelContext camel = new DefaultCamelContext();
		SubmitJobRequestServiceStub service = new SubmitJobRequestServiceStub();
		// Ids start at 1 and are fetched in blocks of 10.
		service.setSystemService(SystemServiceTest.direct(1, 10));
		service.setRequestDAO(new SubmitJobRequestRAMDAO());
		service.setHomeDirService(homes);
		service.setLocatorProvider(new LocatorProviderImpl());
		service.setCamelTemplate(camel.createProducerTemplate());

		try {
			service.addJobData("nope", URI.create("file:/x"), "x");
			fail();
		} catch (UnknownRequestException expected) {
		}
		try {
			service.getStatus("nope");
			fail();
		} catch (UnknownRequestException expected) {
			// The message has the exact form "unknown request[<id>]".
			assertEquals("unknown request[nope]", expected.getMessage());
		}
		Request<SubmitJobRequestBody> request = service.createRequest(new HashMap<String, String>());
		try {
			// A request with no job data cannot be completed.
			service.completeRequest(request.getID(), null, "no data", null);
			fail("completed without job data");
		} catch (de.welreren.eoms.input.exception.EOMSInputException expected) {
		}
		service.abortRequest(request.getID(), "stop");
		try {
			// Once aborted, even protracting is refused, with TerminatedRequestException.
			service.protractRequest(request.getID());
			fail();
		} catch (TerminatedRequestException expected) {
		}
	}

	@Test
	public void aWorkerStartsOnceAndNotAfterInterrupt() throws Exception {
		Request<SubmitJobRequestBody> request = new Request<SubmitJobRequestBody>();
		request.setID("r");
		// A one-element array, because the anonymous driver can only capture effectively final
		// locals but still needs to set the flag.
		final boolean[] interrupted = { false };
		TransferJobDataDriver driver = new TransferJobDataDriver() {
			public void transfer() {
			}

			public void interrupt() {
				interrupted[0] = true;
			}
		};
		JobData data = JobData.createNew("a", URI.create("file:/a"), JobDataStatus.RECEIVED);
		// start returns the worker itself; calling it a second time on the same worker must throw.
		TransferJobDataWorker worker = new TransferJobDataWorker(request, data, driver).start();
		try {
			worker.start();
			fail("started twice");
		} catch (RuntimeException expected) {
		}
		// Interrupting a worker that was never started still calls its driver's interrupt.
		TransferJobDataWorker stopped = new TransferJobDataWorker(request, data, driver).interrupt();
		assertEquals(true, interrupted[0]);
		try {
			stopped.start();
			fail("started after interrupt");
		} catch (RuntimeException expected) {
		}
		// A worker that was interrupted before starting never counts as finished.
		assertFalse(stopped.isFinished());
	}

	@Test
	public void streamBuildersZipAndEncrypt() throws Exception {
		// The text is 45 UTF-8 bytes.
		byte[] plain = "forty-five bytes of job data that go by zip!!".getBytes("UTF-8");
		// The URI query asks for zip at level 9 and for aes.
		JobData data = JobData.createNew("a.txt", URI.create("file:/a.txt?zip=true&ziplevel=9&aes=true"), JobDataStatus.NEW);
		try {
			// With aes asked for, building fails while the data has no security key.
			new OutputStreamBuilder(data, new ByteArrayOutputStream()).build();
			fail("aes without a security key");
		} catch (Exception expected) {
		}
		data.setSecurityKey("secret");
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// Closing the stream inside try-with-resources finishes its output before raw is read.
		try (OutputStream out = new OutputStreamBuilder(data, raw).build()) {
			out.write(plain);
		}
		InputStream unzipped = new InputStreamBuilder(data, new ByteArrayInputStream(raw.toByteArray())).build();
		// Only the builder's result is wrapped in AESInputStream here, with the key given
		// directly. The third argument is 32 - 45 % 32 = 32 - 13 = 19 for this text; for a length
		// that is a multiple of 32 it would be 32, not 0.
		InputStream in = new AESInputStream(unzipped, "secret", 32 - plain.length % 32);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		// Reads one byte at a time until read returns -1.
		for (int b; (b = in.read()) >= 0;)
			back.write(b);
		assertArrayEquals(plain, back.toByteArray());
	}
}
