/*
 * Binds the in-memory request store to job data request bodies and gives it its own named logger.
 */
package de.welreren.eoms.input.dao.ram;

import de.welreren.eoms.input.JobDataRequestBody;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobDataRequestRAMDAO extends AbstractRequestRAMDAO<JobDataRequestBody> {

	private static Log log = LogFactory.getLog("eoms.input.dao.ram.jobdatarequest-dao");

	@Override
	protected Log log() {
		return log;
	}
}
