/*
 * Binds the generic expired-request collector to job-status request bodies and adds no behaviour
 * of its own.
 */
package de.welreren.eoms.input.service.request.jobstatus;

import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.service.request.ExpiredRequestCollector;

public class ExpiredJobStatusRequestCollector extends ExpiredRequestCollector<JobStatusRequestBody> {

}
