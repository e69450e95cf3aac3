/*
 * Creates one JobProducerPushDriver for each request and job data pair. The service and home
 * directory service set through the setters are injected into each driver. Those setters must be
 * called before create(), or drivers receive null. start() and stop() only log.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer;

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

public class JobProducerDriverFactory implements TransferJobDataDriverFactory {
    private static Log log = LogFactory.getLog("eoms.input.service.producer-driver-factory");

    private SubmitJobRequestServiceProtected service;
    private RequestHomeDirService homeDirService;

    public JobProducerDriverFactory() {
        super();
    }

    public void start() throws Exception {
        log.info("started");
    }

    public void stop() {
        log.info("stopped");
    }

    public TransferJobDataDriver create(Request<SubmitJobRequestBody> aRequest, JobData aData) {
        try {
            JobProducerPushDriver driver = new JobProducerPushDriver();
            driver.setRequest(aRequest.getID());
            driver.setService(this.service);
            driver.setJobData(aData);
            driver.setHomeDirService(homeDirService);
            return driver;
        } catch (Exception e) {
            return new ErrorJobDataTransferDriver(e);
        }
    }

    public void setService(SubmitJobRequestServiceProtected aService) {
        this.service = aService;
    }

    public void setHomeDirService(RequestHomeDirService aHomeDirService) {
        this.homeDirService = aHomeDirService;
    }

}
