/*
 * Ties the shared target lookup to the "jobdata" request type, so every lookup returns the runtime
 * from a target's jobdata child context. It also supplies its own named logger for the start and
 * stop messages.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataRequestService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobDataRequestTargetFactory extends AbstractTargetFactory<JobDataRequestBody, JobDataRequestService> {
	private static Log log = LogFactory.getLog("eoms.input.service.job-data-request-target-factory");
	private static final String REQUEST_TYPE = "jobdata";
	
	protected Log log() {
		
		return JobDataRequestTargetFactory.log;
	}
	
	public JobDataRequestTargetFactory() {
		
		super(REQUEST_TYPE);
	}
}
