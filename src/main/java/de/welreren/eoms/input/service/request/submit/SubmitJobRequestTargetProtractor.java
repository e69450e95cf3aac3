/*
 * Binds the generic target protractor to submit-job request bodies and the local request service
 * type; all behaviour comes from RequestTargetProtractor.
 */
package de.welreren.eoms.input.service.request.submit;

import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.RequestServiceLocal;
import de.welreren.eoms.input.service.request.RequestTargetProtractor;

public class SubmitJobRequestTargetProtractor extends RequestTargetProtractor<SubmitJobRequestBody,RequestServiceLocal<SubmitJobRequestBody>>
{
}
