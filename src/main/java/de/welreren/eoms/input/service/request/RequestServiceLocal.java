/*
 * Extends the public request service with updateRequest and delete by ID, the operations used by
 * the target protractor and the terminated-request collector.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestService;
import de.welreren.eoms.input.exception.EOMSInputException;

public interface RequestServiceLocal<T extends RequestBody> 
extends RequestService<T> {
	
	public void updateRequest(Request<T> aRequest) throws EOMSInputException;
	public void delete(String aRequestID) throws EOMSInputException;
}
