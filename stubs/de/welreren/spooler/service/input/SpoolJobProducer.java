/*
 * Stand-in for the spooler's job producer (outside code that no registry serves): writes one job's
 * files into the spool folder and hands the job to the spooler.
 */
package de.welreren.spooler.service.input;

import com.lh.spooler.JobLocator;

import java.io.OutputStream;
import java.util.Map;

public interface SpoolJobProducer {

	/** the job's locator; allocated at the spooler on the first call */
	JobLocator allocate() throws Exception;

	/** a stream that writes the job's file aName */
	OutputStream open(String aName) throws Exception;

	void commit(String aName, Map<String, String> aProperties) throws Exception;

	void rollback() throws Exception;
}
