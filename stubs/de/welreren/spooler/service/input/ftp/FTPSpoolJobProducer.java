/*
 * Stand-in for the spooler's FTP producer (outside code that no registry serves): uploads the
 * job's files to the FTP server whose root is the spool folder.
 */
package de.welreren.spooler.service.input.ftp;

import de.welreren.spooler.service.input.AbstractSpoolJobProducer;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPSpoolJobProducer extends AbstractSpoolJobProducer {

	private String host;
	private int port;
	private String userName;
	private String password;

	public FTPSpoolJobProducer(Map<String, String> aVariables) {
		super(aVariables);
	}

	public void setHost(String aHost) {
		host = aHost;
	}

	public void setPort(int aPort) {
		port = aPort;
	}

	public void setUserName(String aUserName) {
		userName = aUserName;
	}

	public void setPassword(String aPassword) {
		password = aPassword;
	}

	public OutputStream open(String aName) throws Exception {
		String dir = getJobDirName();
		final FTPClient ftp = new FTPClient();
		ftp.connect(host, port);
		try {
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(userName, password))
				throw new IOException("ftp login failed: " + ftp.getReplyString());
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			ftp.makeDirectory(dir);
			OutputStream out = ftp.storeFileStream(dir + "/" + aName);
			if (out == null)
				throw new IOException("ftp upload refused: " + ftp.getReplyString());
			return new FilterOutputStream(out) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				@Override
				public void close() throws IOException {
					try {
						super.close();
						if (!ftp.completePendingCommand())
							throw new IOException("ftp upload failed: " + ftp.getReplyString());
						ftp.logout();
					} finally {
						ftp.disconnect();
					}
				}
			};
		} catch (Exception e) {
			ftp.disconnect();
			throw e;
		}
	}
}
