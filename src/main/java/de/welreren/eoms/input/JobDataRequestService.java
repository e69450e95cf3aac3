package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

import org.springframework.security.access.annotation.Secured;

/**
 * JobData request service
 * 
 */
public interface JobDataRequestService extends RequestService<JobDataRequestBody>
{
	/**
	 * create a new job request
	 * 
	 * @param aUser
	 *          the user name
	 * @return the new job request instance
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS" })
	public Request<JobDataRequestBody> createRequest( String aUser ) throws EOMSInputException;

	/**
	 * complete job request and assign it to a target
	 * 
	 * @param aRequestID
	 *          the request id
	 * @param aTarget
	 *          the target name
	 * @return the updated request instance
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS" })
	public Request<JobDataRequestBody> completeRequest( String aRequestID, String aTarget ) throws EOMSInputException;
}
