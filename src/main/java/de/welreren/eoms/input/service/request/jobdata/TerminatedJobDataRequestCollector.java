/*
 * Binds the generic terminated-request collector to job-data request bodies with no additions.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.service.request.TerminatedRequestCollector;

public class TerminatedJobDataRequestCollector extends
		TerminatedRequestCollector<JobDataRequestBody> {

}
