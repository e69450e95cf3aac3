/*
 * In-memory request store for job status request bodies; its only addition is the logger used by
 * start and stop.
 */
package de.welreren.eoms.input.dao.ram;

import de.welreren.eoms.input.JobStatusRequestBody;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobStatusRequestRAMDAO extends AbstractRequestRAMDAO<JobStatusRequestBody> {

	private static Log log = LogFactory.getLog("eoms.input.dao.ram.jobstatusrequest-dao");

	@Override
	protected Log log() {
		return log;
	}

}
