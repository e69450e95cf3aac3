/*
 * Fixes the generic request runtime to job-status bodies and the job-status request service,
 * adding nothing else.
 */
package de.welreren.eoms.input.service.request.jobstatus;

import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.JobStatusRequestService;
import de.welreren.eoms.input.RequestRuntime;

public class JobStatusRequestRuntime 
extends RequestRuntime<JobStatusRequestBody,JobStatusRequestService> {

}
