package de.welreren.eoms.input.service.request.submit.internal.producer.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SFTPClient {

	// the logger
    private static Logger log = Logger.getLogger("sftptransfer.transfer.sftp-transfer");
    // config
    private SftpConnection sftpConnection;
	private String sshServer;
	private int sshPort;
	private String sshUser;
	private String sshPassword;
    private String sshPath;
    private int sshRepeatTimeOut;
    private int repeatLogon;

	/**
	 * create a connection to sftp and switch to remote path
	 * @throws Exception
	 */
	public void connect() throws Exception {
		Session session = null;
		ChannelSftp channel = null;
		String errorMessage = "unknown";
		// create a connection, try repeatLogon-Times
		for (int j = 0; j <= repeatLogon; j++) {
			sftpConnection = new SftpConnection(sshServer, sshPort, sshUser, sshPassword);
			sftpConnection.setTimeout(sshRepeatTimeOut);
			// this try... will not produce an exception, when the logon was successful
			// but: the below session variable can remain "null"
			try {
				log.debug("try to connect to " + sshServer);
				// we are in a try ... catch block, but anyway if session is not null, all is fine
				session = sftpConnection.logon();
				log.debug("ssh server version = " + session.getServerVersion());
			} catch (Exception e) {
				errorMessage = e.getMessage();
				log.debug("failed logon to host " + sshServer + " at the " + j + " try, again in " + sshRepeatTimeOut + " msec " + e.getMessage());
			}

			// we try to logon to the sftp-channel only if the ssh-connection is alive
			if (session != null && session.isConnected()) {
				// if ssh-session is opened or reopened, then open the sftpchannel, and break the loop
				// if not, ssh-session will be reopened until repeatLogon times
				channel = sftpConnection.startSFTPChannel();
				// leave the loop - if the sftpConnection is open/started
				if (channel.isConnected()) {
					log.info("connected to host: " + session.getHost() + "/" + session.getPort());
					// leave the for-loop
					break;
				}
				else {
					// the other variant for connection-error is a thrown Exception from the JSch
					throw new Exception("sftp Channel isn't connected");
				}
			}
		}

		// well, now we have to check, if we have a sftp-connection up to the sftp host and switch to the path on the
		// remote side, maybe to send the data from the local repository to the remote target
		if (session != null && session.isConnected()) {
			log.debug("remote Path is: " + sftpConnection.getChannel().pwd());
			if (sshPath != null) {
				// are we in the right path? chdir to the right place, where to put the file on the remote-side
				sftpConnection.getChannel().cd(sshPath);
				log.debug("changed RemotePath to : " + sftpConnection.getChannel().pwd());
			}
		}
		else {
			throw new Exception("cannot get SFTP connection after " + repeatLogon + " tries - reason: " + errorMessage);
		}
	}

	public void disconnect() {
		sftpConnection.closeOpenConnections();
	}

	public InputStream openInputStream(String aFilename) throws Exception {
		return sftpConnection.getChannel().get(aFilename);
	}

	public OutputStream openOutputStream(String aFilename) throws Exception {
		return sftpConnection.getChannel().put(aFilename, ChannelSftp.OVERWRITE);
	}

	public String getSshServer() {
		return sshServer;
	}

	public void setSshServer(String aSshServer) {
		sshServer = aSshServer;
	}

	public String getSshUser() {
		return sshUser;
	}

	public void setSshUser(String aSshUser) {
		sshUser = aSshUser;
	}

	public String getSshPassword() {
		return sshPassword;
	}

	public void setSshPassword(String aSshPassword) {
		sshPassword = aSshPassword;
	}

    public String getSshPath() {
		return sshPath;
	}

	public void setSshPath(String aSshPath) {
		sshPath = aSshPath;
	}

	public int getSshRepeatTimeOut() {
		return sshRepeatTimeOut;
	}

	public void setSshRepeatTimeOut(int aSshRepeatTimeOut) {
		sshRepeatTimeOut = aSshRepeatTimeOut;
	}

	public int getRepeatLogon() {
		return repeatLogon;
	}

	public void setRepeatLogon(int aRepeatLogon) {
		repeatLogon = aRepeatLogon;
	}

	public int getSshPort() {
		return sshPort;
	}

	public void setSshPort(int aSshPort) {
		sshPort = aSshPort;
	}

}
