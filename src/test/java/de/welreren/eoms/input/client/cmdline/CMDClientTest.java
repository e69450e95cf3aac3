/*
 * Runs the file, FTP and SFTP command-line clients against the shared war and checks that each
 * uploaded file arrives byte for byte at the test target. It also holds helpers that other tests
 * use: the port of a base URL, writing a file under target/clients, running a main in this JVM
 * while capturing its output, forking a main into a new JVM, and pulling the printed job locator
 * out of output. The FTP and SFTP tests each start their own server rooted at the war's
 * requests/oms folder and stop it in a finally block.
 */
package de.welreren.eoms.input.client.cmdline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.welreren.eoms.input.FTPServers;
import de.welreren.eoms.input.SFTPServers;
import de.welreren.eoms.input.WarServer;
import de.welreren.eoms.input.service.request.submit.SubmitJobTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.Test;

/** J11, J12, J13: the command-line clients, run by their main against the war. */
public class CMDClientTest {

	/**
	 * URL.getPort gives -1 when the URL has no explicit port; the base URLs built by WarServer
	 * always include one.
	 */
	public static String port(String aBase) throws Exception {
		return String.valueOf(new URL(aBase).getPort());
	}

	/**
	 * The content is written as UTF-8 and replaces any file of the same name.
	 */
	public static File file(String aName, String aContent) throws Exception {
		File file = new File("target/clients/" + aName).getAbsoluteFile();
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(aContent.getBytes("UTF-8"));
		}
		return file;
	}

	/** runs aMain, returns what it printed (out and err) */
	public static String run(Class<?> aMain, String... aArgs) throws Exception {
		// out and err share one buffer, so their lines appear in the order they were printed;
		// autoflush writes each println to the buffer at once.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out, err = System.err;
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			// The cast to Object passes the array as main's single argument instead of spreading
			// it as varargs. The null target works because main is static, and anything main
			// throws comes back wrapped in InvocationTargetException.
			aMain.getMethod("main", String[].class).invoke(null, (Object) aArgs);
		} finally {
			// The original streams are restored even if main throws, so later tests print normally
			// again.
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString("UTF-8");
	}

	/** runs aMain in its own JVM, aClassPath before the test's; returns what it printed and then its exit status */
	public static String fork(String aClassPath, Class<?> aMain, String... aArgs) throws Exception {
		// aClassPath comes first, so its resources win over same-named ones on the test's class
		// path.
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList("java", "-cp",
				aClassPath + File.pathSeparator + System.getProperty("java.class.path"), aMain.getName()));
		command.addAll(java.util.Arrays.asList(aArgs));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// All output is read before waitFor, so the child cannot block on a full pipe; stderr is
		// merged into the same stream.
		String printed = new String(process.getInputStream().readAllBytes(), "UTF-8");
		// The result ends with a line such as "exit 1", which fileClient's pattern matches at the
		// very end.
		return printed + "\nexit " + process.waitFor();
	}

	/** the job id that the client printed */
	public static String printedJob(String aPrinted) {
		// Captures the bracketed locator. For example, "job printed. remote-locator: [3:[:7]]"
		// yields "[3:[:7]]".
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("job printed\\. remote-locator: (\\[\\d+:\\[:\\d+\\]\\])").matcher(aPrinted);
		// On no match, the whole output becomes the failure message.
		assertTrue(aPrinted, m.find());
		return m.group(1);
	}

	@Test
	public void fileClient() throws Exception {
		String base = WarServer.base();
		File work = WarServer.home(base, "requests");
		File file = file("by-file.txt", "through the work dir");
		// Arguments are user, password, protocol, host, port, work dir, a true/false flag, the
		// file and comma-separated properties.
		printedJob(run(CMDClientFile.class, "oms", "oms", "http", "127.0.0.1", port(base), work.getPath(), "false",
				file.getPath(), "group=test,note=file"));
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(SubmitJobTest.arrived(base, "by-file.txt").toPath()));

		// Counts the entries under work/oms before the run with the wrong password.
		String[] before = new File(work, "oms").list();
		String printed = fork(".", CMDClientFile.class, "oms", "wrong", "http", "127.0.0.1", port(base), work.getPath(), "false",
				file.getPath(), "group=test");
		// (?s) lets .* cross line breaks; the output must name bad credentials and end with exit
		// status 1.
		assertTrue(printed, printed.matches("(?s).*bad \\S+ credentials.*exit 1"));
		// An unchanged count shows that the failed login left no new entry behind.
		assertEquals("no request left behind", before.length, new File(work, "oms").list().length);
	}

	@Test
	public void ftpClientZips() throws Exception {
		String base = WarServer.base();
		int ftpPort = WarServer.freePort();
		// The FTP user's home is the same requests/oms folder that the file client writes into
		// directly.
		FtpServer ftp = FTPServers.start(ftpPort, "up", "load", WarServer.home(base, "requests/oms"));
		try {
			File file = file("by-ftp.txt", "uploaded by ftp");
			// The flag here is true, where the file and SFTP runs pass false.
			printedJob(run(CMDClientFTP.class, "oms", "oms", "http", "127.0.0.1", port(base), "127.0.0.1", String.valueOf(ftpPort),
					"up", "load", "true", file.getPath(), "group=test"));
			// zipped by the client, unpacked at the test target
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(SubmitJobTest.arrived(base, "by-ftp.txt").toPath()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			ftp.stop();
		}
	}

	@Test
	public void sftpClient() throws Exception {
		String base = WarServer.base();
		int sftpPort = WarServer.freePort();
		// Rooted in the same folder as the FTP server in ftpClientZips.
		SshServer sftp = SFTPServers.start(sftpPort, "up", "load", WarServer.home(base, "requests/oms"));
		try {
			File file = file("by-sftp.txt", "uploaded by sftp");
			printedJob(run(CMDClientSFTP.class, "oms", "oms", "http", "127.0.0.1", port(base), "127.0.0.1", String.valueOf(sftpPort),
					"up", "load", "false", file.getPath(), "group=test"));
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(SubmitJobTest.arrived(base, "by-sftp.txt").toPath()));
		} finally {
			// Stopped in finally for the same reason as the FTP server.
			sftp.stop();
		}
	}
}
