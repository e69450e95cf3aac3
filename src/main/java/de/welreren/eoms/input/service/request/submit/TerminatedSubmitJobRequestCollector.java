/*
 * Binds the generic terminated-request collector to submit-job request bodies; all behaviour comes
 * from TerminatedRequestCollector.
 */
package de.welreren.eoms.input.service.request.submit;

import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.TerminatedRequestCollector;

public class TerminatedSubmitJobRequestCollector extends TerminatedRequestCollector<SubmitJobRequestBody>
{
}
