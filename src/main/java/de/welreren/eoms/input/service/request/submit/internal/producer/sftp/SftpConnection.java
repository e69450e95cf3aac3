/*
 * Holds one SSH session and its SFTP channel to a server, logging in by password through JSch. The
 * calls must come in order: logon opens the session, startSFTPChannel opens a channel on that
 * session, and closeOpenConnections tears both down. Calling startSFTPChannel before logon fails
 * because the session is still null. The timeout affects only sessions opened by later logon
 * calls.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class SftpConnection {

	// get the logger
	private static Logger log = Logger.getLogger("filetransfer.transfer.sftp-connection");
	// default ssh session timeout in milliseconds
	private static final int DEFAULT_TIMEOUT = 30000;

	private String sftpServer; // host
	private int sshPort;
	private String userName;
	private String password;
	// connection
	private ChannelSftp sftpChannel;
	private Session sshSession;
	// connect TimeOut
	private int timeout = DEFAULT_TIMEOUT;

	public SftpConnection(String aSftpServer, int aSshPort, String aUser, String aPassword) throws Exception {
		sftpServer = aSftpServer; // host
		sshPort = aSshPort;
		userName = aUser;
		password = aPassword;

	}

	/**
	 * Checks host, user and password in that order, each with its own message; the port is not
	 * checked. Each call builds a new session and overwrites the stored one.
	 */
	public Session logon() throws Exception {
		if (sftpServer == null) {
			throw new Exception("Server not defined !");
		} else if (userName == null) {
			throw new Exception("User not defined !");
		} else if (password == null) {
			throw new Exception("Password not defined !");
		}
		JSch jsch = new JSch(); // open ssh-session
		sshSession = jsch.getSession(userName, sftpServer, sshPort);
		sshSession.setPassword(password);
		// host keys are not checked
		Hashtable<String, String> config = new Hashtable<String, String>();
		config.put("StrictHostKeyChecking", "no");
		sshSession.setConfig(config);
		// This is in milliseconds: 30000 unless setTimeout ran before logon.
		sshSession.setTimeout(timeout);
		sshSession.connect();
		return sshSession;
	}

	public ChannelSftp startSFTPChannel() throws Exception {
		// open sftp-channel
		sftpChannel = (ChannelSftp) sshSession.openChannel("sftp");
		sftpChannel.connect();

		return sftpChannel;
	}

	/**
	 * Each disconnect sits in its own try, so a null or failing channel still lets the session
	 * close. Every error is swallowed.
	 */
	public void closeOpenConnections() {
		// close the sftp-channel
		try {
			sftpChannel.disconnect();
			log.debug("sftp Channel disconnected");
		} catch (Throwable e) {
		}
		// close the ssh-session
		try {
			sshSession.disconnect();
			log.debug("ssh Session disconnected");
		} catch (Throwable e) {
		}
	}

	public ChannelSftp getChannel() {
		return sftpChannel;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
