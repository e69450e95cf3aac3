package de.welreren.eoms.input;

import de.welreren.eoms.input.service.request.RequestHomeDirService;

/**
 * EOMS RequestRuntime
 * 
 * <p>
 * Runtime initializer for all services (remote and local)
 * </p>
 * 
 * @param <B>
 *          the RequestBody
 * @param <T>
 *          the specific RequestService
 */
public class RequestRuntime<B extends RequestBody, T extends RequestService<B>>
{
	/**
	 * the specific request service
	 */
	private T requestService;

	/**
	 * the home dir service implementation
	 */
	private RequestHomeDirService requestHomeDirService;

	/**
	 * start all nested services
	 */
	public void start()
	{
	}


	/**
	 * stop all nested requests
	 */
	public void stop()
	{
	}


	/**
	 * @param aRequestService the requestService to set
	 */
	public void setRequestService( T aRequestService )
	{
		// Both services are supplied only through setters, and the getters return null until they
		// are called. T is tied to the same body type B.
		this.requestService = aRequestService;
	}


	/**
	 * @return the requestService
	 */
	public T getRequestService()
	{
		return this.requestService;
	}


	/**
	 * set the request home dir service
	 * 
	 * @param aRequestHomeDirService the requestHomeDirService to set
	 */
	public void setRequestHomeDirService( RequestHomeDirService aRequestHomeDirService )
	{
		this.requestHomeDirService = aRequestHomeDirService;
	}


	/**
	 * get the request home dir service
	 * 
	 * @return the requestHomeDirService
	 */
	public RequestHomeDirService getRequestHomeDirService()
	{
		return this.requestHomeDirService;
	}
}
