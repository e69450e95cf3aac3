package de.welreren.eoms.input;

/**
 * Job status code
 * 
 */
public enum JobStatusCode
{
	/**
	 * unknown status (e.g. transfer aborted)
	 */
	UNKNOWN, 
	
	/**
	 * job waits for allocation
	 */
	WAITING, 
	
	/**
	 * job is under processing
	 */
	PROCESSING, 
	
	/**
	 * job is done with at least one ResultData
	 */
	COMPLETE, 
	
	/**
	 * some permanent error occured - the job is finished
	 */
	ERROR;
}
