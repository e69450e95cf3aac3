/*
 * Creates the driver for one data item of a submit-job request; each new job worker gets its own
 * driver from it.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.SubmitJobRequestBody;

public interface TransferJobDataDriverFactory
{
   public TransferJobDataDriver create(Request<SubmitJobRequestBody> aEntry, JobData aData);
}
