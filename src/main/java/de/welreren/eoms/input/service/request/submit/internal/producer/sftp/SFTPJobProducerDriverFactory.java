/*
 * Builds one SFTP push driver per job data item and copies the factory's host, port, credentials,
 * timeout and retry count into it, together with the request ID, the data and both services. Every
 * driver created after the setters run shares these values, so configuration must come first.
 * start and stop only log. A failure while building yields an error driver that wraps the
 * exception.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer.sftp;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.RequestHomeDirService;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceProtected;
import de.welreren.eoms.input.service.request.submit.internal.data.ErrorJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriverFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default Factory for SFTP push drivers
 */
public class SFTPJobProducerDriverFactory implements TransferJobDataDriverFactory {

    private static Log log = LogFactory.getLog("eoms.input.service.producer-driver-factory");

    // sftp config
    private SubmitJobRequestServiceProtected service;
    private RequestHomeDirService homeDirService;
    private String host, user, password;
    /**
     * retries and timeout start at 0 here. Because create always passes them on, they replace the
     * driver's own defaults of 3 retries and 30000 ms unless the setters are called.
     */
    private int port, retries, timeout;

    public SFTPJobProducerDriverFactory() {
        super(); // root class
    }

    public void start() throws Exception {
        log.info("started");
    }

    public void stop() {
        log.info("stopped");
    }

    /**
     * create a producer driver
     * @param aRequest the request holding the data
     * @param aData the data to transfer
     * @return the driver responsible for transferring this particular data
     */
    public TransferJobDataDriver create(Request<SubmitJobRequestBody> aRequest, JobData aData) {
        try {
            SFTPJobProducerPushDriver driver = new SFTPJobProducerPushDriver();

            driver.setRequest(aRequest.getID());
            driver.setService(service);
            driver.setJobData(aData);
            driver.setHomeDirService(homeDirService);
            driver.setHost(host);
            driver.setPort(port);
            driver.setUser(user);
            driver.setPassword(password);
            driver.setTimeout(timeout);
            // The SFTP client loops from 0 through this value inclusive. So 0 retries still gives
            // one logon attempt, and 2 gives three.
            driver.setRetries(retries);

            return driver;
        }
        catch(Exception ex) {
            // The caller receives a driver in either case, and this one carries the failure rather
            // than performing a transfer.
            return new ErrorJobDataTransferDriver(ex);
        }
    }

    public void setService(SubmitJobRequestServiceProtected aService) {
        service = aService;
    }

    public void setHomeDirService(RequestHomeDirService aHomeDirService) {
        homeDirService = aHomeDirService;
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
