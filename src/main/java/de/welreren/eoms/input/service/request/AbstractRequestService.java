/*
 * Shared base for request services: it reads and writes requests through an injected RequestDAO
 * and fires Camel entity events after each successful change. Reads and changes are synchronized
 * on the instance, so protract, update and delete each perform their load, check, write and event
 * steps without interleaving. Every method turns unexpected throwables into EOMSInputException but
 * rethrows EOMSInputException unchanged. The Protected variants forward to the public ones, and
 * abortRequest is left to a concrete subclass.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestServiceProtected;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.exception.TerminatedRequestException;
import de.welreren.eoms.input.exception.UnknownRequestException;
import de.welreren.eoms.input.service.AbstractService;

import java.util.Date;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public abstract class AbstractRequestService<T extends RequestBody>
extends AbstractService<Request<T>>
implements RequestServiceLocal<T>, RequestServiceProtected<T> {
	
	/**
	 * Must be set through setRequestDAO before any request method is called.
	 */
	protected RequestDAO<T> requestDAO;
	/**
	 * Milliseconds added to a request's expiry on each protract; the default of 20 * 1000 is 20000
	 * ms.
	 */
	protected long protractTime = 20 * 1000; // 20 sec
	
	/**
	 * Falls back to "oms" when there is no authentication, when its name is null or only
	 * whitespace, or when reading the security context throws. A name with surrounding spaces is
	 * returned trimmed.
	 */
	protected String getCurrentUserName() {
		String name = "oms";
		try {
			Authentication auth = SecurityContextHolder.getContext().getAuthentication(); 
			if (auth != null) {
				String authName = auth.getName();
				authName = authName != null ? authName.trim() : "";
				name = authName.length() > 0 ? authName : name;
			}
		} catch (Exception e) {
			this.log().warn("can not read security-context -> default user[" + name + "] will be used: " + e.getMessage());
		}
		return name;
	}		

	/**
	 * A null request means the ID is unknown; a request in a terminated status may no longer be
	 * changed.
	 */
	protected void checkBeforeUpdate(Request<T> aRequest, String aID) throws EOMSInputException {
		if (aRequest == null) {
			throw new UnknownRequestException(aID);
		}
		if (aRequest.getStatus().isTerminated()) {
			throw new TerminatedRequestException(aID);
		}
	}

	/**
	 * Returns null for an unknown ID rather than throwing, so callers must check.
	 */
	@Override
	public synchronized Request<T> getByID(String aRequestID) throws EOMSInputException {
		try {
			return this.requestDAO.selectByID(aRequestID);
		} catch (EOMSInputException e) {
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}	
	
	/**
	 * Unlike getByID, an unknown ID throws UnknownRequestException here.
	 */
	@Override
	public RequestStatus getStatus(String aRequestID) throws EOMSInputException {
		Request<T> request = this.getByID(aRequestID);
		if (request == null) {
			throw new UnknownRequestException(aRequestID);
		}
		return request.getStatus();
	}
	
	/**
	 * Only an ACTIVE request can be extended: its expiry moves forward by protractTime and its
	 * update time is set to now. It is then stored and an update event is fired. With the default,
	 * an expiry at time t becomes t + 20000 ms. Any other non-terminated status throws.
	 */
	@Override
	public synchronized Request<T> protractRequest(String aRequestID) throws EOMSInputException {
		try {
			Request<T> request = this.requestDAO.selectByID(aRequestID);
			this.checkBeforeUpdate(request, aRequestID);
			switch (request.getStatus()) {
				case ACTIVE:
					request.incrementExpires(this.protractTime);
					request.setUpdated(new Date());
					this.requestDAO.update(request);
					log().info("request[" + request.getID() + "] protracted");
					this.fireUpdated(request);
					break;
					
				default:
					throw new EOMSInputException("can not protract request[" + aRequestID + "] with status[" + request.getStatus() + "]");
			}
			return request;
		} catch (EOMSInputException e) {
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException("can not protract request[" + aRequestID + "]", t);
		}
	}
	
	/**
	 * The stored copy is loaded only to check existence, termination and status. The status must
	 * match it, so this method can change other fields but never the status.
	 */
	@Override
	public synchronized void updateRequest(Request<T> aRequest) throws EOMSInputException {
		try {
			Request<T> loaded = this.requestDAO.selectByID(aRequest.getID());
			this.checkBeforeUpdate(loaded, aRequest.getID());
			if (!loaded.getStatus().equals(aRequest.getStatus())) {
				throw new EOMSInputException("to change request status, please use complete/abort methods");
			}
			this.requestDAO.update(aRequest);
			log().info("request["+aRequest.getID()+"] status["+aRequest.getStatus()+"] updated");
			this.fireUpdated(aRequest);
		} catch (EOMSInputException e) {
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}
	
	/**
	 * An unknown ID is logged and ignored. The delete event carries the copy loaded before
	 * removal.
	 */
	@Override
	public synchronized void delete(String aRequestID) throws EOMSInputException {
		try {
			Request<T> loaded = this.requestDAO.selectByID(aRequestID);			
			if (loaded != null) {
				this.requestDAO.delete(aRequestID);
				log().info("request["+aRequestID+"] deleted");
				this.fireDeleted(loaded);
			} else {
				log().warn("ignore delete request["+aRequestID+"] call -> request unknown");
			}
		} catch (EOMSInputException e) {
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}
	
	// RequestServiceProtected
	
	@Override
	public Request<T> getByIDProtected(String aRequestID) throws EOMSInputException {
		// The three Protected methods forward to the matching public methods and add no checks of
		// their own.
		return this.getByID(aRequestID);
	}
	
	@Override
	public RequestStatus getStatusProtected(String aRequestID) throws EOMSInputException {
		return this.getStatus(aRequestID);
	}
	
	@Override
	public Request<T> abortRequestProtected(String aRequestID, String aMessage) throws EOMSInputException {
		return this.abortRequest(aRequestID, aMessage);
	}	
	
	public void setRequestDAO(RequestDAO<T> aRequestDAO) {
		this.requestDAO = aRequestDAO;
	}
	
	/**
	 * Takes milliseconds, like the default.
	 */
	public void setProtractTime(long aProtractTime) {
		this.protractTime = aProtractTime;
	}
}
