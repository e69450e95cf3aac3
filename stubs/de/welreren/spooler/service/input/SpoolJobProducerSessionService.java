/*
 * Stand-in for the spooler's producer session service (outside code that no registry serves):
 * hands out job locators, and takes a job whose files lie in the spool folder under
 * "<locator>/" for running, or drops it.
 */
package de.welreren.spooler.service.input;

import com.lh.spooler.JobLocator;

import java.util.Map;

public interface SpoolJobProducerSessionService {

	/** a new job (in a new info job); its files go to the spool folder under "locator/" */
	JobLocator allocate() throws Exception;

	/** hands the job on to the spooler: aName is its data file, aVariables its job variables */
	void commit(JobLocator aLocator, String aName, Map<String, String> aVariables) throws Exception;

	/** drops the job and its files */
	void rollback(JobLocator aLocator) throws Exception;
}
