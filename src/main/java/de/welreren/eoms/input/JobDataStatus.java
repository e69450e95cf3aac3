package de.welreren.eoms.input;

/**
 * JobData Status
 */
public enum JobDataStatus
{
	/**
	 * JobData create with no further actions
	 */
	 NEW,
	 
	 /**
	  * receiving at the moment from remote source
	  */
	 RECEIVING,
	 
	 /**
	  * JobData received from remote source 
	  */
	 RECEIVED,
	 
	 /**
	  * JobData is transfering to a target
	  */
	 TRANSFERING,
	 
	/**
	 * All JobData could be created successfully
	 */
	TRANSFERRED,

	/**
	 * Something went wrong, details provided with the message property
	 */
	CANCELLED;
}
