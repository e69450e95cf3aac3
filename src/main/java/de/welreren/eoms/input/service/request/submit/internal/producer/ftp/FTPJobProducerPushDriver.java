package de.welreren.eoms.input.service.request.submit.internal.producer.ftp;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.submit.internal.data.OutputStreamBuilder;
import de.welreren.eoms.input.service.request.submit.internal.producer.AbstractJobProducerPushDriver;
import de.welreren.eoms.input.util.URLUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Transfers job data from its URI into the session home dir on an ftp server
 * =Push strategy
 */
public class FTPJobProducerPushDriver extends AbstractJobProducerPushDriver {

    private static Log log = LogFactory.getLog("eoms.input.service.producer-push-driver-ftp");

    // config
    private String host, user, password;
    private int port;

    protected Log log() {
	    return log;
    }

   private FTPClient init(String aRequestDir) throws Exception {
		// ok, we have to start the ftp connect and do the other stuff
		FTPClient ftpClient = new FTPClient();
		ftpClient.setDefaultTimeout(10 * 1000); // 10sec default

		ftpClient.connect(host, port);
		try {
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				throw new Exception("FTP server refused connection.");
			}
			if (log.isDebugEnabled()) {
				log.debug("connected to ftp-server -> " + host + ":" + port);
			}
			if (!ftpClient.login(user, password)) {
				throw new Exception("FTP server refused login name and(or) password.");
			}
			if (log.isDebugEnabled()) {
				log.debug("login -> OK");
			}

			ftpClient.enterLocalPassiveMode();

			if (!ftpClient.setFileType(FTP.BINARY_FILE_TYPE)) {
				throw new Exception("FTP server refused to switch to BINARY file type transfer.");
			}

			if (!ftpClient.changeWorkingDirectory(aRequestDir)) {
				throw new Exception("FTP server refused refused to change work-dir to session-home-dir: " + aRequestDir);
			}
			if (log.isDebugEnabled()) {
				log.debug("passive mode and change-work-dir are -> OK");
			}
		} catch (Exception e) {
			// a refusal after the connect closes the connection, which the caller never gets
			try { ftpClient.disconnect(); } catch (Throwable t) {}
			throw e;
		}

		return ftpClient;
	}

    private void closeFTPSilently(FTPClient aFTPClient) {
        if (aFTPClient != null) {
            try { aFTPClient.completePendingCommand(); } catch(Throwable th) {}
            try { aFTPClient.logout(); } catch(Throwable th) {}
            try { aFTPClient.disconnect(); } catch(Throwable th) {}
        }
    }

	public void transfer() throws Exception {
		// the current transmitter
		try {
			// tell job-request about the new status
			service.setJobDataStatus(request, data.getName(), JobDataStatus.RECEIVING, "receiving");
            log.info("receiving");

			InputStream in = null;
			OutputStream out = null;
			FTPClient client = null;
			try {
				// read out the download information from the request
				Request<?> myRequest = service.getByIDProtected(request);
				RequestHomeDir requestHome = homeDirService.get(myRequest.getUser(), myRequest.getID());

				// construct the download input-stream
				// only known URI schemes are accepted and the properties of the url must be cleared
				String scheme = data.getUri().getScheme();
				if (!"ftp".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)
						&& !"https".equalsIgnoreCase(scheme) && !"file".equalsIgnoreCase(scheme)) {
					throw new Exception("uri scheme not allowed[" + scheme + "]");
				}
				// produce the url and remove properties (e.g. ?sessionid=....)
				URL url = data.getUri().toURL();
				url = URLUtil.getURLWithoutProperties(url);
				in = url.openConnection().getInputStream(); // throws Exception

				//  init ftp upstream
				client = init(requestHome.userSubDir + "/" + requestHome.dir);

				// here it comes: we must decide, if we have to store into .gzip or not
				if (log.isDebugEnabled()) {
					log.debug("try to open output-stream for file -> " + data.getName());
				}
				out = new OutputStreamBuilder(data, client.storeFileStream(data.getName())).build();
				int tries = 0;
				while (tries < 10 && out == null) {
					Thread.sleep(200);
					out = new OutputStreamBuilder(data, client.storeFileStream(data.getName())).build();
					tries++;
				}

				if (out == null) {
					throw new Exception("can not open output stream: " + client.getReplyString());
				}

				// transfer the data
				byte buf[] = new byte[K_64];
				int len = 0;
				while ((len = in.read(buf)) > 0 && !interrupted) {
					out.write(buf, 0, len);
				}
				out.close();
				// the server's final reply to the store: a refused or failed store fails the transfer
				if (!client.completePendingCommand()) {
					throw new Exception("FTP server failed to store the file: " + client.getReplyString());
				}
				client.logout();
			}
			finally {
				try { if (in != null) { in.close(); } } catch(Throwable th) {}
				try { if (out != null) { out.close(); } } catch(Throwable th) {}
				try { closeFTPSilently(client); } catch(Throwable th) {}
			}

			// we are ready here!
			if (interrupted) {
				throw new RuntimeException("transfer interrupted");
			}
			// tell the world, that we are ready
			service.setJobDataStatus(request, data.getName(), JobDataStatus.RECEIVED, "receive complete");
			log.info("data received - now checking sum");
		}
		catch(Throwable th) {
			// reset status to cancelled -> this job data won't be transferred again
			// todo: collect errors for redelivering jobs automatically?
			try {
				service.setJobDataStatus(request, data.getName(), JobDataStatus.CANCELLED, th.getMessage());
			}
			catch(Throwable inner) { log.error("job couldn't be cancelled", inner); }
			log.error("data transfer failed for data[" + data.getName() + "] in request[" + this.request + "]", th);
			throw new Exception(th);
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
