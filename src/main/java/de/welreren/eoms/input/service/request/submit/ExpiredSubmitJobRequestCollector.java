/*
 * Binds the generic expired-request collector to submit-job request bodies; all behaviour comes
 * from ExpiredRequestCollector.
 */
package de.welreren.eoms.input.service.request.submit;

import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.ExpiredRequestCollector;

public class ExpiredSubmitJobRequestCollector extends ExpiredRequestCollector<SubmitJobRequestBody>
{
}
