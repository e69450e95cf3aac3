/*
 * Binds the generic target protractor to job-data bodies and a local job-data request service, and
 * adds no members.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.service.request.RequestServiceLocal;
import de.welreren.eoms.input.service.request.RequestTargetProtractor;

public class JobDataRequestTargetProtractor extends RequestTargetProtractor<JobDataRequestBody, RequestServiceLocal<JobDataRequestBody>>
{

}
