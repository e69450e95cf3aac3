/*
 * Ties the shared target lookup to the "jobstatus" request type, so every lookup returns the
 * runtime from a target's jobstatus child context. It also supplies its own named logger for the
 * start and stop messages.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.JobStatusRequestService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobStatusRequestTargetFactory extends AbstractTargetFactory<JobStatusRequestBody, JobStatusRequestService> {
	private static Log log = LogFactory.getLog("eoms.input.service.job-status-request-target-factory");
	private static final String REQUEST_TYPE = "jobstatus";
	
	protected Log log() {
		
		return JobStatusRequestTargetFactory.log;
	}
	
	public JobStatusRequestTargetFactory() {
		
		super(REQUEST_TYPE);
	}
}
