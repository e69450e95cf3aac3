package de.welreren.eoms.input;

import java.io.Serializable;

/**
 * Detailed EOMS Request Body Status
 */
public class RequestBodyStatusDetailed implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * general request body status
	 */
	public final RequestBodyStatus status;
	
	/**
	 * status detail (human readable message)
	 */
	public final String detail;

	/**
	 * constructor
	 * 
	 * @param aStatus
	 *          request body status
	 * @param aDetail
	 *          status detail
	 */
	public RequestBodyStatusDetailed( RequestBodyStatus aStatus, String aDetail )
	{
		// Both fields are final. The detail may be null, for example when a JobData has no message
		// property.
		status = aStatus;
		detail = aDetail;
	}
}
