/*
 * Binds the generic expired-request collector to job-data request bodies and adds nothing of its
 * own.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.service.request.ExpiredRequestCollector;

public class ExpiredJobDataRequestCollector extends
		ExpiredRequestCollector<JobDataRequestBody> {

}
