/*
 * Extends the protected generic request service and the public job-data service with two
 * operations, each of which changes one named job-data entry inside a request. Both the endpoint
 * and the proxy implement this interface, so callers can change status or URI without knowing
 * whether the request is forwarded.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataRequestService;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestServiceProtected;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.net.URI;

public interface JobDataRequestServiceProtected extends RequestServiceProtected<JobDataRequestBody>, JobDataRequestService
{
   /**
    * Returns the updated request; aMessage may be null.
    */
   public Request<JobDataRequestBody> setJobDataStatus(String aRequestID, String aName, JobDataStatus aStatus, String aMessage) throws EOMSInputException;
   
   /**
    * Returns the updated request after the named entry's URI is replaced.
    */
   public Request<JobDataRequestBody> setJobDataURI(String aRequestID, String aName, URI aURI) throws EOMSInputException;
}
