/*
 * Extends the public submit-job service contract with a status update for single job data entries;
 * the local endpoint and the proxy both implement it.
 */
package de.welreren.eoms.input.service.request.submit;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestServiceProtected;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SubmitJobRequestService;
import de.welreren.eoms.input.exception.EOMSInputException;

public interface SubmitJobRequestServiceProtected extends RequestServiceProtected<SubmitJobRequestBody>,SubmitJobRequestService
{
	/**
	 * Changes the status of the entry named aName in request aRequestID, attaching aMessage when
	 * it is given.
	 */
	Request<SubmitJobRequestBody> setJobDataStatus(
			String aRequestID, String aName, JobDataStatus aStatus, String aMessage
	) throws EOMSInputException;
}
