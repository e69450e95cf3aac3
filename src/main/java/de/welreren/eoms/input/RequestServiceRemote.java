package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.List;

import org.springframework.security.access.annotation.Secured;

/**
 * RequestServiceRemote
 * 
 * @param <T>
 *          the RequestBody type
 */
public interface RequestServiceRemote<T extends RequestBody>
{
	/**
	 * protract request, increase expires time
	 * 
	 * @param aID
	 *          the request id
	 * @return the request instance
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	Request<T> protractRequest( String aID ) throws EOMSInputException;

	/**
	 * get request by id, only if this request exists
	 * 
	 * @param aID
	 *          the request id
	 * @return the request
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	Request<T> getRequestByID( String aID ) throws EOMSInputException;

	/**
	 * get the request status
	 * 
	 * @param aID
	 *          the request id
	 * @return the status
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	RequestStatus getRequestStatus( String aID ) throws EOMSInputException;

	/**
	 * get the request body status
	 * 
	 * @param aID
	 *          the request id
	 * @return the status
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	RequestBodyStatus getRequestBodyStatus( String aID ) throws EOMSInputException;

	/**
	 * get the stack of requests for the given user
	 * 
	 * @param aUser
	 *          user who requests his own stack
	 * @return the request stack, never null
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	List<Request<T>> getRequestStack( String aUser ) throws EOMSInputException;

	/**
	 * close a request
	 * 
	 * <p>
	 * a closed request packet is deleted
	 * </p>
	 * 
	 * @param aID
	 *          the request id
	 * @param aMessage
	 *          the abort message
	 * @return the abortet request
	 * @throws EOMSInputException
	 *           duh
	 */
	@Secured({ "ROLE_OMS" })
	Request<T> abortRequest( String aID, String aMessage ) throws EOMSInputException;
}
