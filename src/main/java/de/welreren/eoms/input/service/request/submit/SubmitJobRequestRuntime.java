/*
 * Fixes the generic request runtime to submit-job bodies and the SubmitJobRequestServiceProtected
 * service type.
 */
package de.welreren.eoms.input.service.request.submit;

import de.welreren.eoms.input.RequestRuntime;
import de.welreren.eoms.input.SubmitJobRequestBody;

public class SubmitJobRequestRuntime extends RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected>
{
}
