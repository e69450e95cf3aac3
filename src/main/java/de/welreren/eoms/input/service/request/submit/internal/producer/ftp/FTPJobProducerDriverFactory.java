/*
 * Builds one FTP push driver per job data item and copies the factory's connection settings and
 * services into it, along with the request's ID and the data. The settings arrive through the
 * setters and are shared by every driver made afterwards, so they must be set before create is
 * called. start and stop only log. If building the driver fails, the caller gets an error driver
 * that wraps the exception instead of the exception itself.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer.ftp;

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
 * Default Factory for FTP push drivers
 */
public class FTPJobProducerDriverFactory implements TransferJobDataDriverFactory {

    private static Log log = LogFactory.getLog("eoms.input.service.producer-driver-factory");

    // ftp config
    private SubmitJobRequestServiceProtected service;
    private RequestHomeDirService homeDirService;
    private String host, user, password;
    private int port;

    public FTPJobProducerDriverFactory() {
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
        // Any exception while the driver is being wired up becomes the error driver below. That
        // includes a null aRequest, which fails at getID.
        try {
            FTPJobProducerPushDriver driver = new FTPJobProducerPushDriver();

            // Only the request ID is handed over. The FTP driver looks the request up again by
            // this ID when it transfers.
            driver.setRequest(aRequest.getID());
            driver.setService(service);
            driver.setJobData(aData);
            driver.setHomeDirService(homeDirService);
            driver.setHost(host);
            // port is an int and stays 0 if setPort was never called. The driver passes it
            // unchanged to its FTP connect call.
            driver.setPort(port);
            driver.setUser(user);
            driver.setPassword(password);

            return driver;
        }
        catch(Exception ex) {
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


}
