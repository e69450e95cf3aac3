/*
 * Ties the shared target lookup to the "submit" request type, so every lookup returns the runtime
 * from a target's submit child context. It also supplies its own named logger for the start and
 * stop messages.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SubmitJobRequestService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitTargetFactory extends AbstractTargetFactory<SubmitJobRequestBody, SubmitJobRequestService> {
	private static Log log = LogFactory.getLog("eoms.input.service.submit-targetfactory");
	private static final String REQUEST_TYPE = "submit";
	
	protected Log log() {
		
		return SubmitTargetFactory.log;
	}
	
	public SubmitTargetFactory() {
		
		super(REQUEST_TYPE);
	}
}
