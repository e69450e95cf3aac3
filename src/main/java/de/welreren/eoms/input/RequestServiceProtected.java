package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

/**
 * Basic Request Service (Protected, DAO like)
 * 
 * @param <T>
 *          the request body type
 */
public interface RequestServiceProtected<T extends RequestBody>
{
	/**
	 * get request by id, only if this request exists
	 * 
	 * @param aID
	 *          the request id
	 * @return the request
	 * @throws EOMSInputException
	 *           duh
	 */
	public Request<T> getByIDProtected( String aID ) throws EOMSInputException;

	/**
	 * get the request status
	 * 
	 * @param aID
	 *          the request id
	 * @return the status
	 * @throws EOMSInputException
	 *           duh
	 */
	public RequestStatus getStatusProtected( String aID ) throws EOMSInputException;

	/**
	 * close a request
	 * 
	 * <p>
	 * a closed request data packet is deleted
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
	public Request<T> abortRequestProtected( String aID, String aMessage ) throws EOMSInputException;
}
