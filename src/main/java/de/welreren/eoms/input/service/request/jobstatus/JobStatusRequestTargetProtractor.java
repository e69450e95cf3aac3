/*
 * Specializes the generic request target protractor for job-status request bodies served by a
 * local request service, with no extra behaviour.
 */
package de.welreren.eoms.input.service.request.jobstatus;

import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.service.request.RequestServiceLocal;
import de.welreren.eoms.input.service.request.RequestTargetProtractor;

public class JobStatusRequestTargetProtractor extends RequestTargetProtractor<JobStatusRequestBody,RequestServiceLocal<JobStatusRequestBody>> {

}
