/*
 * Creates a submit request when constructed and then acts on that request only. Its ID is kept and
 * passed to every service call. A TransferRequestDataWorker is set up for the created request with
 * status NEW. Each request returned after adding job data is handed to the worker. Completing or
 * aborting the request interrupts the worker.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestBodyStatusDetailed;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SubmitJobRequestService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriverFactory;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferRequestDataWorker;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobProducer {
    private static Log log = LogFactory.getLog("eoms.input.service.submit.job-producer");

    private final String request;
    private final SubmitJobRequestService service;
    private final TransferRequestDataWorker worker;

    /**
     * Creating the request happens in the constructor, so every new JobProducer creates one
     * request, and a failure there means no producer is built.
     */
    public JobProducer(Map<String, String> aProperties, SubmitJobRequestService aService, TransferJobDataDriverFactory aFactory)
            throws EOMSInputException {
        Request<SubmitJobRequestBody> result = aService.createRequest(aProperties);

        this.request = result.getID();
        this.service = aService;
        this.worker = new TransferRequestDataWorker(aFactory, result, JobDataStatus.NEW);
    }

    public Request<SubmitJobRequestBody> addJobData(URI aURI, String aName) throws EOMSInputException {
        Request<SubmitJobRequestBody> result = this.service.addJobData(this.request, aURI, aName);

        // The worker receives the request as updated by the service so that it knows about the
        // newly added job data.
        this.worker.update(result);
        return result;
    }

    public Request<SubmitJobRequestBody> allocateJob() throws EOMSInputException {
        return this.service.allocateJob(this.request);
    }

    public Request<SubmitJobRequestBody> getRequest() throws EOMSInputException {
        return this.service.getByID(this.request);
    }

    public Request<SubmitJobRequestBody> protractRequest() throws EOMSInputException {
        return this.service.protractRequest(this.request);
    }

    public List<Request<SubmitJobRequestBody>> getRequestStack() throws EOMSInputException {
        return this.service.getRequestStack(this.request);
    }

    public RequestBodyStatus getRequestBodyStatus() throws EOMSInputException {
        // Derived from the detailed status, so it costs the same service call.
        return getRequestBodyStatusDetailed().status;
    }

    public RequestBodyStatusDetailed getRequestBodyStatusDetailed() throws EOMSInputException {
        return this.service.getRequestBodyStatusDetailed(this.request);
    }

    public Request<SubmitJobRequestBody> completeRequest(String aName, String aMessage, Map<String, String> aProperties) throws EOMSInputException {
        Request<SubmitJobRequestBody> result = this.service.completeRequest(this.request, aName, aMessage, aProperties);
        // The worker is interrupted only after the service call succeeded; if completeRequest
        // throws, the worker keeps running.
        try {
            this.worker.interrupt();
        } catch (Throwable t) {
            log.warn("can't interrupt worker", t);
        }
        return result;
    }

    /**
     * Never throws: the worker is interrupted first, then the request is aborted, and a failure in
     * either step is only logged.
     */
    public void abortRequest(String aMessage) {
        try {
            this.worker.interrupt();
        } catch (Throwable t) {
            log.warn("can't interrupt worker", t);
        }
        try {
            this.service.abortRequest(this.request, aMessage);
        } catch (Throwable t) {
            log.warn("can't abort request[" + this.request + "]", t);
        }
    }

}
