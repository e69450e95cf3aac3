/*
 * Offers the same job-status request service without contacting any spooler. createRequest builds
 * and stores an ACTIVE request whose body always reports the given job as COMPLETE with the
 * details "finished". completeRequest marks a stored request TERMINATED in the same way as the
 * spooler-backed service. Both rely on the inherited request store, expiry time and event methods,
 * and systemService must be set before createRequest runs.
 */
package de.welreren.eoms.input.service.request.jobstatus.stub;

import de.welreren.eoms.input.JobStatus;
import de.welreren.eoms.input.JobStatusCode;
import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.JobStatusRequestService;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestServiceEndpoint;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobStatusRequestServiceStub
	extends RequestServiceEndpoint< JobStatusRequestBody >
	implements JobStatusRequestService
{
    /**
     * Logger returned by log(), so the inherited request handling logs under this service's
     * category.
     */
    private static Log log = LogFactory.getLog( "eoms.input.service.jobstatus-request-stub" );

    protected SystemService systemService;

	/**
	 *
	 * @see de.welreren.eoms.input.service.request.RequestServiceEndpoint#log()
	 */
	protected Log log()
	{
		return log;
	}

	/**
	 *
	 * @see de.welreren.eoms.input.JobStatusRequestService#createRequest(java.lang.String)
	 */
    public synchronized Request< JobStatusRequestBody > createRequest(String aJobID)
        throws EOMSInputException
    {
        try
        {
            // Checked before an id is drawn, so a null job id fails with "no job id" and uses up
            // no id.
            if (aJobID == null)
                throw new EOMSInputException("no job id");

            Request< JobStatusRequestBody > request = new Request< JobStatusRequestBody >();
            // Ids come from the injected SystemService, which must be set through setSystemService
            // first.
            request.setID( systemService.getNextID() );
            request.setUser( getCurrentUserName() );
            request.setStatus( RequestStatus.ACTIVE );
            request.setCreated( new Date() );
            // The expiry is pushed forward by the inherited protractTime.
            request.incrementExpires( protractTime );

            JobStatusRequestBody body = new JobStatusRequestBody();
            body.setJobID( aJobID );
            // always set status to complete
            JobStatus jobStatus = new JobStatus();
            // The code and the details are fixed and do not depend on the job id.
            jobStatus.setCode( JobStatusCode.COMPLETE );
            jobStatus.setDetails("finished");
            body.setJobStatus(jobStatus);
            request.setBody( body );
            // The request is stored before the created event fires, so if the insert throws, no
            // event is sent.
            requestDAO.insert( request );
            log.info("request created: " + request);
            fireCreated( request );
            return request;
        } catch (EOMSInputException e) {
            // Rethrown unchanged so the "no job id" message reaches the caller as it is.
            throw e; // already EOMS exception, but maybe specified by another service-interface
        } catch (Throwable t) {
            // Any other failure, such as a missing SystemService, is wrapped with a generic
            // message.
            throw new EOMSInputException("can not create request", t);
        }
    }
	/**
	 *
	 * @see de.welreren.eoms.input.JobStatusRequestService#completeRequest(java.lang.String, java.lang.String)
	 */
    public synchronized Request< JobStatusRequestBody > completeRequest(String aRequestID, String aMessage)
        throws EOMSInputException
    {
        try
        {
            Request< JobStatusRequestBody > request = requestDAO.selectByID( aRequestID );
            // The inherited check runs on the loaded request before its status, termination time
            // and update time are changed.
            checkBeforeUpdate( request, aRequestID );
            request.setStatus( RequestStatus.TERMINATED );
            request.setTerminated( new Date() );
            request.setUpdated( new Date() );
            requestDAO.update( request );
            log.info("completed: " + request);
            fireUpdated( request );
            return request;
        }
        catch (EOMSInputException e) // already EOMS exception, but maybe specified by another service-interface
        {
            throw e;
        }
        catch (Throwable t)
        {
            // Unexpected errors are wrapped using the cause's own message.
            throw new EOMSInputException(t.getMessage(), t);
        }
    }

	/**
	 *
	 * @param aSystemService
	 */
    public void setSystemService(SystemService aSystemService)
    {
        systemService = aSystemService;
    }
}
