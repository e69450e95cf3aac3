package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

import java.net.URI;
import java.util.Map;

import org.springframework.security.access.annotation.Secured;

/**
 * JobData submit service
 * 
 */
public interface SubmitJobRequestService extends RequestService<SubmitJobRequestBody>
{
	/**
	 * create a new job submit request
	 * 
	 * @param aProperties
	 *          properties to set up as StartupProperties
	 * @return the new job submit request instance
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS" })
	public Request<SubmitJobRequestBody> createRequest( Map<String, String> aProperties ) throws EOMSInputException;

	/**
	 * add a user-generated JobData for transfer
	 * 
	 * @param aRequestID
	 *          the request id
	 * @param aArchiveURI
	 *          the zipped file URI
	 * @param aZipFile
	 *          the zip file
	 * @return the request
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	public Request<SubmitJobRequestBody> addJobData( String aRequestID, URI aArchiveURI, String aZipFile )
			throws EOMSInputException;

	/**
	 * assign a user-generated job (requiring one target) to a valid target
	 * 
	 * @param aRequestID
	 *          the request id
	 * @return the request
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	public Request<SubmitJobRequestBody> allocateJob( String aRequestID ) throws EOMSInputException;

	/**
	 * complete job submit request and assign it to a target
	 * 
	 * @param aRequestID
	 *          the request id
	 * @param aTargetID
	 *          the target id
	 * @param aJobID
	 *          the archive identifier
	 * @param aResultProperties
	 *          result properties
	 * @return the updated request instance
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS" })
	public Request<SubmitJobRequestBody> completeRequest( String aRequestID, String aTargetID, String aJobID,
			Map<String, String> aResultProperties ) throws EOMSInputException;
}
