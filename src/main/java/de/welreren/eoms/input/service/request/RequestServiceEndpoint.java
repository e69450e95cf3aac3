/*
 * Base for request services that handle requests themselves rather than passing them on.
 * abortRequest terminates a stored request and removes its home directory, while the status and
 * stack queries read the request from requestDAO. The public operations are synchronized on the
 * instance, so a status read never interleaves with an abort on the same service. homeDirService
 * must be injected before abortRequest is used.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestBodyStatusDetailed;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class RequestServiceEndpoint<T extends RequestBody> 
extends AbstractRequestService<T> {

	// ---------------------------------------PROPERTIES
	protected RequestHomeDirService homeDirService;
	protected String name;
	
	// ---------------------------------------BUSINESS METHODS
	public synchronized Request<T> abortRequest(String aRequestID, String aMessage) 
	throws EOMSInputException {
		
		try {
			
			Request<T> request = requestDAO.selectByID(aRequestID);
			// Runs before any field is changed, so if it throws, the stored request is never
			// updated.
			checkBeforeUpdate(request, aRequestID);
			
			request.addMessage(aMessage);
			request.setUpdated(new Date());
			request.setStatus(RequestStatus.TERMINATED);
			request.setTerminated(new Date());
			
			// deleting home-directory
			try {
				// Home-dir removal is best effort: a false result or any throwable is only logged,
				// and the abort still goes on to persist the TERMINATED status.
				if(!homeDirService.delete(request.getUser(), request.getID())) 
					log().warn("couldn't delete request home dir[" + homeDirService.get(request.getUser(), request.getID()) + "]");
			} catch(Throwable t) {
				log().warn("problem during deletion of home dir of request[" + request.getID() + "]: " + t.getMessage());
			}
			
			requestDAO.update(request);
			log().info("request aborted: " + request);
			fireUpdated(request);
			return request;
			
		} catch (EOMSInputException e) {
			// Domain exceptions pass through unchanged; anything else is wrapped, so callers only
			// ever see EOMSInputException.
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}
	
	public RequestBodyStatus getRequestBodyStatus(String aRequestID) throws EOMSInputException {
		
		return getRequestBodyStatusDetailed(aRequestID).status;
	}

	public synchronized RequestBodyStatusDetailed getRequestBodyStatusDetailed(String aRequestID) 
	throws EOMSInputException {
		
		try {
		
			Request<T> request = requestDAO.selectByID(aRequestID);
			// Unknown or terminated requests yield an ERROR status rather than an exception.
			if(request == null || request.getStatus().isTerminated()) {
				return new RequestBodyStatusDetailed(RequestBodyStatus.ERROR, "invalid request");
			}
		
			return request.getBody().getDetailedStatus();
		} catch(EOMSInputException e) {
			throw e;
		} catch(Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}
	
	public synchronized List<Request<T>> getRequestStack(String aRequestID) throws EOMSInputException {

		try {
			List<Request<T>> ret = new ArrayList<Request<T>>();
			Request<T> request = requestDAO.selectByID(aRequestID);
			// An unknown ID gives an empty list, not an exception.
			if(request != null) ret.add(request);
			return ret;
		} catch (EOMSInputException e) {
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}
	
	// ---------------------------------------INITIALIZING METHODS
	public void setHomeDirService(RequestHomeDirService aHomeDirService) {
		homeDirService = aHomeDirService;
	}

	public void setName(String aName) {
		name = aName;
	}
}
