/*
 * Starts an Apache MINA SSHD server on the loopback address that offers only the SFTP subsystem.
 * It accepts one user by password and roots that user's view of the file system at the given
 * folder. main starts it from four arguments, then blocks its own thread for good so the process
 * stays up.
 */
package de.welreren.eoms.input;

import java.io.File;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An Apache MINA SSHD SFTP server on 127.0.0.1 with one user whose root is a folder, for the tests
 * and the README: SFTPServers &lt;port&gt; &lt;user&gt; &lt;password&gt; &lt;home&gt;
 */
public class SFTPServers {

	public static SshServer start(int aPort, final String aUser, final String aPassword, File aHome) throws Exception {
		// The home is made first so that the root of the virtual file system exists; mkdirs
		// returns false without failing when the folder is already there.
		aHome.mkdirs();
		SshServer server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(aPort);
		// The host key is kept in target/sftp-host.key, so later starts reuse the key generated by
		// the first one.
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File("target/sftp-host.key").toPath()));
		// Both user and password must match exactly; a null user name makes aUser.equals return
		// false, so that login is refused.
		server.setPasswordAuthenticator((user, password, session) -> aUser.equals(user) && aPassword.equals(password));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(aHome.getAbsoluteFile().toPath()));
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		System.out.println("SFTP server on 127.0.0.1:" + args[0]);
		// Joining the current thread never returns, which keeps main alive while the server's own
		// threads handle sessions.
		Thread.currentThread().join();
	}
}
