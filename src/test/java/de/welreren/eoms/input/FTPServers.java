/*
 * Starts an embedded Apache FtpServer that listens only on the loopback address and has a single
 * user with write permission, whose home is the given folder. The running server is returned so
 * the caller can stop it when done. The main method takes port, user, password and home from its
 * four arguments and then prints where the server listens.
 */
package de.welreren.eoms.input;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An Apache FtpServer on 127.0.0.1 with one user whose home is a folder, for the tests and the
 * README: FTPServers &lt;port&gt; &lt;user&gt; &lt;password&gt; &lt;home&gt;
 */
public class FTPServers {

	public static FtpServer start(int aPort, String aUser, String aPassword, File aHome) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(aPort);
		factory.addListener("default", listener.createListener());
		NativeFileSystemFactory files = new NativeFileSystemFactory();
		files.setCreateHome(true);
		factory.setFileSystem(files);
		BaseUser user = new BaseUser();
		user.setName(aUser);
		user.setPassword(aPassword);
		user.setHomeDirectory(aHome.getAbsolutePath());
		// WritePermission is the user's only authority, and it is what allows uploads into the
		// home folder.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		// A non-numeric port throws NumberFormatException, and fewer than four arguments throw
		// ArrayIndexOutOfBoundsException, in both cases before any server is started.
		start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
		System.out.println("FTP server on 127.0.0.1:" + args[0]);
	}
}
