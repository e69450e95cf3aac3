/*
 * Applies the generic terminated-request collector to job-status request bodies and adds no
 * behaviour here.
 */
package de.welreren.eoms.input.service.request.jobstatus;

import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.service.request.TerminatedRequestCollector;

public class TerminatedJobStatusRequestCollector extends TerminatedRequestCollector<JobStatusRequestBody> {

}
