/*
 * Uploads one job data file from the source request's local home directory to an FTP server, into
 * a remote directory named after the target request's home. doTransfer opens the local source
 * through the input stream stack. init then connects, logs in, switches to passive binary mode and
 * changes into that directory. The data is written through the output stream stack built on the
 * server's store stream. The server's final reply decides success, an interrupt flag checked
 * between chunks aborts with an exception, and finally releases the streams and the connection.
 */
package de.welreren.eoms.input.service.request.submit.internal.data.push.ftp;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.submit.internal.data.AbstractJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.InputStreamBuilder;
import de.welreren.eoms.input.service.request.submit.internal.data.OutputStreamBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * IMPL: errors during transfer are only logged and rethrown here, 
 * handling them is the responsibility of this-driver-caller
 */
public class FTPPushJobDataTransferDriver extends AbstractJobDataTransferDriver {
	private static Log log = LogFactory.getLog( "eoms.input.service.data-push-driver-ftp" );
	@Override
	protected Log log() {
		return log;
	}

	/**
	 * Connection settings, copied in by the factory before doTransfer runs; init reads them on
	 * each transfer.
	 */
	private String host;
	private int port;
	private String user;
	private String password;

	/**
	 * 64k buffer size
	 */
	private static final int K_64 = 65536;

	/**
	 * Only the local source name is checked here: a name that normalizes outside the home or onto
	 * the home itself, such as "../x" or ".", throws.
	 */
	private static File resolveInHome(File aHomeDir, String aName) throws IOException {
		Path home = aHomeDir.toPath().toAbsolutePath().normalize();
		File file = new File(aHomeDir, aName);
		Path resolved = file.toPath().toAbsolutePath().normalize();
		if (!resolved.startsWith(home) || resolved.equals(home))
			throw new IOException("invalid job data name: " + aName);
		return file;
	}

	private FTPClient init(String aSessionDir) throws Exception {
		FTPClient ftpClient = new FTPClient();

		// Ten seconds, in milliseconds, as the default socket timeout applied when connect opens
		// the socket.
		ftpClient.setDefaultTimeout(10000);
		ftpClient.connect(host, port);

		try {
			int reply = ftpClient.getReplyCode();

			// The greeting reply after connect must be a 2xx code; any other code counts as a
			// refusal.
			if (!FTPReply.isPositiveCompletion(reply))
				throw new Exception("FTP server refused connection.");

			if (log.isDebugEnabled())
				log.debug("connected to ftp-server -> " + host + ":" + port);

			if (!ftpClient.login(user, password))
				throw new Exception("FTP server refused login name and(or) password.");

			if (log.isDebugEnabled())
				log.debug("login -> OK");

			ftpClient.enterLocalPassiveMode();

			if (!ftpClient.setFileType(FTP.BINARY_FILE_TYPE))
				throw new Exception("FTP server refused to switch to BINARY file type transfer.");

			if (!ftpClient.changeWorkingDirectory(aSessionDir))
				throw new Exception("FTP server refused refused to change work-dir to session-home-dir: " + aSessionDir);
		
			if (log.isDebugEnabled())
				log.debug("passive mode and change-work-dir are -> OK");
		} catch (Exception e) {
			// a refusal after the connect closes the connection, which the caller never gets
			try { ftpClient.disconnect(); } catch (Throwable t) {}
			throw e;
		}

		return ftpClient;
	}

	private void closeFTPSilently(FTPClient aFTPClient) {
		if (aFTPClient != null) {
			try {
				// Reads the reply of a store still open after a failed transfer; each step
				// swallows its own error so logout and disconnect still run.
				aFTPClient.completePendingCommand();
			} catch (Throwable e) {}
			try { aFTPClient.logout();} catch (Throwable e) {}
			try { aFTPClient.disconnect();} catch (Throwable e) {}
		}
	}
	
	@Override
	protected void doTransfer() throws Exception {
		try {
			InputStream in = null;
			OutputStream out = null;
			FTPClient ftpClient = null;

			try {
				Request<?> sourceRequestLoaded = sourceRuntime.getRequestService().getByIDProtected(sourceRequest);
				
				// get source-stream
				
				RequestHomeDir sourceRequestHome = sourceRuntime.getRequestHomeDirService().get(sourceRequestLoaded.getUser(), sourceRequestLoaded.getID());
				File sourceHomeDir = sourceRuntime.getRequestHomeDirService().localize(sourceRequestHome);
				// The source is opened before any FTP connection, so a missing or rejected local
				// file fails without contacting the server.
				File sourceFile = resolveInHome(sourceHomeDir, data.getName());
				in = new InputStreamBuilder(data, new FileInputStream(sourceFile)).build();
				
				// get target-stream

				Request<?> targetRequestLoaded = targetRuntime.getRequestService().getByIDProtected(targetRequest);
					
				RequestHomeDir targetRequestHome = targetRuntime.getRequestHomeDirService().get(targetRequestLoaded.getUser(), targetRequestLoaded.getID());
				// The remote working directory is the home's subdirectory and directory joined by
				// a slash, e.g. userSubDir "u7" and dir "d3" give "u7/d3", relative to the login
				// directory.
				ftpClient = init(targetRequestHome.userSubDir + "/" + targetRequestHome.dir);
				
				if (log.isDebugEnabled())
					log.debug("try to open output-stream for file -> " + this.data.getName());					

				out = new OutputStreamBuilder(data, ftpClient.storeFileStream(this.data.getName())).build();
				
				// retry opening the output stream a few times
				for (int i = 0; i < 10 && out == null; i++) {
					// At most ten retries 200 ms apart, so up to two seconds of sleeping before
					// giving up with the server's last reply.
					Thread.sleep(200);
					out = new OutputStreamBuilder(data, ftpClient.storeFileStream(this.data.getName())).build();
				}
				
				if (out == null) {
					throw new Exception("can not open output stream: "+ftpClient.getReplyString());
				}

				// transfer
					
				byte[] buf = new byte[K_64];
				int len;
				while ((len = in.read(buf)) > 0) {
					if (interrupted)
						break;

					out.write(buf, 0, len);
				}
				// Closing the data stream ends the upload, which must happen before
				// completePendingCommand can read the server's final reply.
				out.close();
				// the server's final reply to the store: a refused or failed store fails the transfer
				if (!ftpClient.completePendingCommand())
					throw new Exception("FTP server failed to store the file: " + ftpClient.getReplyString());
				ftpClient.logout();
			} finally {

				try {
					if (in != null)
						in.close();
				} catch (Throwable e) {
				}
				
				try {
					if (out != null)
						out.close();
				} catch (Throwable e) {
				}

				// Runs after out.close(), which ends the data transfer that completePendingCommand
				// then confirms, when the transfer failed before the store was confirmed above.
				try { closeFTPSilently(ftpClient);} catch (Throwable e) {}
			}

			// Checked after cleanup, so an interrupted upload still releases the file, the stream
			// and the connection first.
			if (interrupted) {
				throw new RuntimeException("transfer interrupted");
			}

		} catch (Exception ex) {
			log.error("transfer failed " + ex.getMessage());
			throw ex;
		}

	}

	public void setHost(String aHost) {
		host = aHost;
	}

	public void setPort(int aPort) {
		port = aPort;
	}

	public void setUser(String aUser) {
		user = aUser;
	}

	public void setPassword(String aPassword) {
		password = aPassword;
	}

}
