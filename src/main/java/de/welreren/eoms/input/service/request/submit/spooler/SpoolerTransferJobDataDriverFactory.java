/*
 * Builds one spooler transfer driver per job data and wires in the runtime and the spool job
 * producer service given through the setters. Both setters must be called before create, because
 * their values are passed on as they stand. start and stop only log.
 */
package de.welreren.eoms.input.service.request.submit.spooler;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestRuntime;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceProtected;
import de.welreren.eoms.input.service.request.submit.internal.data.AbstractJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.ErrorJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriverFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Factory for spool-job-producer
 * 
 */
public class SpoolerTransferJobDataDriverFactory implements TransferJobDataDriverFactory
{
    private static Log log = LogFactory.getLog("eoms.input.service.spooler-transfer-factory");
    
    public void start() throws Exception
    {
        log.info("started");
    }
    public void stop()
    {
        log.info("stopped");
    }
    
    /**
     * Never throws. Any exception while setting up the driver, including one caused by a null
     * request, becomes an ErrorJobDataTransferDriver holding that exception, so the caller always
     * gets a driver back.
     */
    public TransferJobDataDriver create(Request<SubmitJobRequestBody> aRequest, JobData aData)
    {
        // Declared as the base type so the error driver can take its place in the catch, which is
        // why the spooler-specific setter below needs a cast.
        AbstractJobDataTransferDriver driver;
        try
        {
            driver = new SpoolerJobDataTransferDriver();
            driver.setSourceRequest(aRequest.getID());
            driver.setSourceRuntime(runtime);
            driver.setJobData(aData);
            
            ((SpoolerJobDataTransferDriver)driver).setSpoolerJobProducerService(spoolerJobProducerService);
        }
        catch(Exception e)
        {
            driver = new ErrorJobDataTransferDriver(e);
        }
        return driver;
    }
    /**
     * Runtime bean setter
     */
    public void setRuntime(RequestRuntime<SubmitJobRequestBody,SubmitJobRequestServiceProtected> aRuntime)
    {
        runtime = aRuntime;
    }
    
    /**
     * Spooler job producer service bean setter
     */
    public void setSpoolerJobProducerService(AbstractSpoolerJobProducerService aSpoolerJobProducerService)
    {
        spoolerJobProducerService = aSpoolerJobProducerService;
    }
    
    /**
     * Associated service runtime
     **/
    private RequestRuntime<SubmitJobRequestBody,SubmitJobRequestServiceProtected> runtime;
    
    /**
     * Associated backend/spooler service
     */
    private AbstractSpoolerJobProducerService spoolerJobProducerService;
}
