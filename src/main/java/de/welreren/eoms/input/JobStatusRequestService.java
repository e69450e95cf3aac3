package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

import org.springframework.security.access.annotation.Secured;

/**
 * job status request service
 * 
 */
public interface JobStatusRequestService extends RequestService<JobStatusRequestBody>
{
	/**
	 * create a new job status request
	 * 
	 * @param aUser
	 *          the user name
	 * @return the new job status request instance
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS" })
	public Request<JobStatusRequestBody> createRequest( String aUser ) throws EOMSInputException;

	/**
	 * complete job status request
	 * 
	 * @param aRequestID
	 *          the request id
	 * @param aJobID
	 *          the job id
	 * @return the updated request instance
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS" })
	public Request<JobStatusRequestBody> completeRequest( String aRequestID, String aJobID ) throws EOMSInputException;
}
