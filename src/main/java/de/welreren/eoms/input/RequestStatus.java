package de.welreren.eoms.input;

/**
 * EOMS Request Status
 * 
 * <p>
 * detailed status can be retreived by RequestBodyStatus
 * </p>
 * 
 */
public enum RequestStatus
{
	/**
	 * the request is active
	 */
	ACTIVE, 
	
	/**
	 * the request has been terminated
	 */
	TERMINATED;
	
	/**
	 * @return <i>true</i> if the request has been terminated
	 */
	public boolean isTerminated()
	{
		// This is true only for TERMINATED, which the Request javadoc names as the final state.
		return TERMINATED.equals( this );
	}
}
