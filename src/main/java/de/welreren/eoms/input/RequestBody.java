package de.welreren.eoms.input;

import java.io.Serializable;

/**
 * EOMS Request Body
 * 
 * <p>
 * this class should be overridden according to the extended request scenario
 * </p>
 */
public class RequestBody implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 */
	public RequestBody()
	{
		super();
	}


	/**
	 * get the real body status
	 * 
	 * @return the status
	 */
	public RequestBodyStatus getStatus()
	{
		// This always goes through getDetailedStatus, so subclasses override only that method and
		// both results agree.
		return getDetailedStatus().status;
	}


	/**
	 * get the real body status including some details about processing
	 * 
	 * @return the status
	 */
	public RequestBodyStatusDetailed getDetailedStatus()
	{
		// always in state NEW
		return new RequestBodyStatusDetailed( RequestBodyStatus.NEW, "" );
	}

}
