package de.welreren.eoms.input;

/**
 * EOMS Request Body Status
 * 
 * <p>
 * detailed status can be retreived by RequestBody.getDetailedStatus()
 * </p>
 * 
 */
public enum RequestBodyStatus
{
	/**
	 * the body was set-up, data are not available
	 */
	NEW,

	/**
	 * the body is under processing, not all data are available
	 */
	PROCESSING,

	/**
	 * all data are available, processed successfully
	 */
	READY,

	/**
	 * an error occurred while processing the body
	 */
	ERROR;
}
