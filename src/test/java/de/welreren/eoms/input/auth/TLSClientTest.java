/*
 * Puts a TLS front, started as a bash script, in front of the war's plain HTTP port. The file
 * client then runs in separate JVMs whose class path puts a folder of generated client properties
 * first, and the tests check which TLS settings lead to a printed job. The war must start first so
 * its port can be handed to the script, and setup waits until the front's port accepts
 * connections. The front process is shared by all tests and destroyed after them.
 */
package de.welreren.eoms.input.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.welreren.eoms.input.WarServer;
import de.welreren.eoms.input.client.cmdline.CMDClientFile;
import de.welreren.eoms.input.client.cmdline.CMDClientTest;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J14: the file client reaches the service over https through the TLS front (tls-front.sh,
 * stunnel4), its TLS settings from eoms.input.client.file.properties in a folder before the
 * classes on its class path.
 */
public class TLSClientTest {

	/**
	 * Holds truststore.jks, which the trusted case names, and one conf folder per client run; it
	 * is also the third argument passed to the script.
	 */
	private static final File dir = new File("target/tls").getAbsoluteFile();
	private static Process front;
	private static String base;
	private static int port;

	@BeforeClass
	public static void start() throws Exception {
		base = WarServer.base();
		port = WarServer.freePort();
		// The script gets the front's port, the war's port and dir. Its output and errors go to
		// target/tls-front.log, because the parent of dir is target.
		front = new ProcessBuilder("bash", "tls-front.sh", String.valueOf(port), CMDClientTest.port(base), dir.getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir.getParentFile(), "tls-front.log")).start();
		// Polls for up to 20 s. A successful connect ends the loop. Each refused connect fails at
		// once if the script has exited or the deadline has passed; otherwise it retries after 200
		// ms.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				assertTrue("TLS front did not start", front.isAlive() && System.currentTimeMillis() < end);
				Thread.sleep(200);
			}
		}
	}

	@AfterClass
	public static void stop() {
		front.destroy();
	}

	/** runs the file client in its own JVM with aSettings as its client properties; returns its output */
	private static String client(String aName, String aSettings) throws Exception {
		// Each client name gets its own folder, so the properties of the three runs do not
		// overwrite each other.
		File conf = new File(dir, aName);
		// The path mirrors the resource's package, so the forked client finds this file on its
		// class path ahead of the copy among the test classes.
		File properties = new File(conf, "de/welreren/eoms/input/eoms.input.client.file.properties");
		properties.getParentFile().mkdirs();
		try (Writer out = new FileWriter(properties)) {
			// The common TLS settings come first and the case's own settings are appended after
			// them.
			out.write("eoms.input.producer.workdir=.\neoms.input.ssl.init=true\neoms.input.ssl.protocols=TLSv1.2,TLSv1.3\n" + aSettings);
		}
		File file = CMDClientTest.file(aName + ".txt", "over https");
		// Same argument order as CMDClientTest.fileClient, but with https and the front's port, so
		// the request travels through the front.
		return CMDClientTest.fork(conf.getPath(), CMDClientFile.class, "oms", "oms", "https", "127.0.0.1", String.valueOf(port),
				WarServer.home(base, "requests").getPath(), "false", file.getPath(), "group=test");
	}

	@Test
	public void validationOnWithTheTrustStore() throws Exception {
		CMDClientTest.printedJob(client("trusted", "eoms.input.ssl.validation=true\neoms.input.ssl.truststore=" + dir
				+ "/truststore.jks\neoms.input.ssl.truststore.password=changeit\n"));
		// Validation is on and the truststore is left empty, so the test expects the client not to
		// print a job.
		String refused = client("untrusted", "eoms.input.ssl.validation=true\neoms.input.ssl.truststore=\neoms.input.ssl.truststore.password=\n");
		assertFalse("an unknown certificate was accepted", refused.contains("job printed"));
	}

	@Test
	public void validationOff() throws Exception {
		// With validation off and no truststore, printedJob fails the test unless a job locator
		// was printed.
		CMDClientTest.printedJob(client("unchecked", "eoms.input.ssl.validation=false\neoms.input.ssl.truststore=\neoms.input.ssl.truststore.password=\n"));
	}
}
