package de.welreren.eoms.input.service.request.submit.internal.producer.sftp;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.submit.internal.data.OutputStreamBuilder;
import de.welreren.eoms.input.service.request.submit.internal.producer.AbstractJobProducerPushDriver;
import de.welreren.eoms.input.util.URLUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transfers job data from its URI into the session home dir on an sftp server
 * =Push strategy
 */
public class SFTPJobProducerPushDriver extends AbstractJobProducerPushDriver {

    private static Log log = LogFactory.getLog("eoms.input.service.producer-push-driver-sftp");

	protected Log log() {
		return log;
	}

    // config
    private String host, user, password;
    private int port, retries = 3, timeout = 30*1000;

	private SFTPClient init(String aRequestDir) throws Exception {
		// ok, we have to start the sftp connect and do the other stuff
		SFTPClient client = new SFTPClient();
		client.setSshServer(host);
		client.setSshPort(port);
		client.setSshUser(user);
		client.setSshPassword(password);
		client.setRepeatLogon(retries);
		client.setSshPath(aRequestDir);
		client.setSshRepeatTimeOut(timeout);

		client.connect();
		if (log.isDebugEnabled()) {
			log.debug("connected to sftp-server -> " + host + ":" + port + "with user[" + user + "]");
		}
		return client;
	}

    private void closeSFTPSilently(SFTPClient aSFTPClient) {
        if (aSFTPClient != null) {
	        try { aSFTPClient.disconnect(); } catch(Throwable th) {}
        }
    }

	public void transfer() throws Exception {
		// the current transmitter
		try { // global protection up to single transfer
			// tell job-request about the new status
			Request<?> myRequest = service.setJobDataStatus(request, data.getName(), JobDataStatus.RECEIVING, "receiving");
            log.info("receiving");

			InputStream in = null;
			OutputStream out = null;
			SFTPClient client = null;
			try {
				// read out the download information from the request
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

				//  init sftp upstream
				client = init(requestHome.userSubDir + "/" + requestHome.dir);

				// here it comes: we must decide, if we have to store into .gzip or not
				if (log.isDebugEnabled()) {
					log.debug("try to open output-stream for file -> " + data.getName());
				}
				out = new OutputStreamBuilder(data, client.openOutputStream(data.getName())).build();
				if (out == null) {
					throw new Exception("can not open output stream for " + new File(requestHome.dir, data.getName()));
				}
				byte buf[] = new byte[K_64];
				int len = 0;
				while ((len = in.read(buf)) > 0 && !interrupted) {
					out.write(buf, 0, len);
				}
				out.close();
			}
			finally { // single file
				try { if (in != null) { in.close(); } } catch(Throwable th) {}
				try { if (out != null) { out.close(); } } catch(Throwable th) {}
				try { if (client != null) { closeSFTPSilently(client); } } catch(Throwable th) {}
			}

            if (interrupted) {
                throw new RuntimeException("transfer interrupted");
            }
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

	public void setRetries(int aRetries) {
		retries = aRetries;
	}

	public void setTimeout(int aTimeout) {
		timeout = aTimeout;
	}

}
