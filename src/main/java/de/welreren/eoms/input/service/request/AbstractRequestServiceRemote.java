/*
 * Remote-facing facade that forwards each call unchanged to an injected RequestService and adds no
 * logic or error handling of its own. setService must be called first. Some names are mapped:
 * getRequestByID calls getByID and getRequestStatus calls getStatus.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestService;
import de.welreren.eoms.input.RequestServiceRemote;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.List;

public class AbstractRequestServiceRemote<T extends RequestBody> implements RequestServiceRemote<T> {

	protected RequestService<T> service;

	public void setService(RequestService<T> aService) {
		this.service = aService;
	}
	
	@Override
	public Request<T> abortRequest(String aRequestID, String aMessage) throws EOMSInputException {
		return this.service.abortRequest(aRequestID, aMessage);
	}

	@Override
	public RequestBodyStatus getRequestBodyStatus(String aRequestID) throws EOMSInputException {
		return this.service.getRequestBodyStatus(aRequestID);
	}

	@Override
	public Request<T> getRequestByID(String aRequestID) throws EOMSInputException {
		return this.service.getByID(aRequestID);
	}

	/**
	 * Returns whatever list the service builds for this ID; no filtering happens here.
	 */
	@Override
	public List<Request<T>> getRequestStack(String aRequestID) throws EOMSInputException {
		return this.service.getRequestStack(aRequestID);
	}

	@Override
	public RequestStatus getRequestStatus(String aRequestID) throws EOMSInputException {
		return this.service.getStatus(aRequestID);
	}

	@Override
	public Request<T> protractRequest(String aRequestID) throws EOMSInputException {
		return this.service.protractRequest(aRequestID);
	}
}
