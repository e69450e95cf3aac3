/*
 * Base for request services that forward each request to a target service found through the
 * locator provider and the target factory. abortRequest first tries to abort the bound target
 * request, then marks the local request terminated, drops its home directory and persists it.
 * getRequestStack returns the local request followed by the stack reported by the target. All
 * three collaborators are injected through setters and must be set before the business methods
 * run.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestService;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.RequestTarget;
import de.welreren.eoms.input.TargetFactory;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.exception.UnknownRequestException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class RequestServiceProxy<B extends RequestBody, T extends RequestService<B>>
extends AbstractRequestService<B> {

	// ---------------------------------------PROPERTIES
	protected LocatorProvider locatorProvider;
	protected RequestHomeDirService homeDirService;
	/**
	 * Resolves a locator produced by locatorProvider into the service that owns the target
	 * request.
	 */
	protected TargetFactory<B, T> targetFactory;
	
	// ---------------------------------------INTERNAL METHODS
	protected void unbindFromTarget(Request<B> aRequest, String aMessage) 
	throws Exception {
		
		// A request with no target is left as it is, so unbinding does nothing for unbound
		// requests.
		RequestTarget target = aRequest.getTarget();
		if(target != null) {
			EntityLocator requestLocator = locatorProvider.getObjectLocator(target.getID());
			T targetService = targetFactory.getTargetByLocator(requestLocator);
			// The target is addressed by locator.entity, not by the local request ID.
			targetService.abortRequest(requestLocator.entity, aMessage);
			// The target is cleared only after the remote abort returns; if that call throws, the
			// reference stays set.
			aRequest.setTarget(null);
			log().info("request[" + aRequest.getID() + "] unbound from target[" + target + "]");	
		}
	}
	
	// ---------------------------------------BUSINESS METHODS
	public synchronized Request<B> abortRequest(String aRequestID, String aMessage) 
	throws EOMSInputException {
		
		try {
			
			Request<B> request = requestDAO.selectByID(aRequestID);
			checkBeforeUpdate(request, aRequestID);
			
			// Unbinding failures are only logged, so a local abort still succeeds when the target
			// cannot be reached.
			try { unbindFromTarget(request, aMessage); }
			catch(Throwable t) { log().warn("can not unbind request[" + request.getID() + "] from target[" + request.getTarget() + "]: " + t.getMessage()); }
			
			request.addMessage(aMessage);
			request.setUpdated(new Date());
			request.setStatus(RequestStatus.TERMINATED);
			request.setTerminated(new Date());
			
			// deleting home-directory
			try {
				// Best effort like unbinding: failures only produce warnings before the update is
				// persisted.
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
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	public synchronized List<Request<B>> getRequestStack(String aRequestID) throws EOMSInputException {

		try {
			List<Request<B>> requestStack = new ArrayList<Request<B>>();
			
			Request<B> request = requestDAO.selectByID(aRequestID);
			// Unlike the endpoint version, a missing request or a missing target raises an
			// exception instead of returning a short list.
			if(request == null) throw new UnknownRequestException(aRequestID);
			requestStack.add(request);
			
			if(request.getTarget() == null) 
				throw new EOMSInputException("no target for request[" + request.getID() + "]");
			
			EntityLocator requestLocator = locatorProvider.getObjectLocator(request.getTarget().getID());
			T targetService = targetFactory.getTargetByLocator(requestLocator);
			if(targetService == null) throw new EOMSInputException("can not find destination for request[" + request + "]");
			String targetRequestID = requestLocator.entity;
			List<Request<B>> targetRequestStack = targetService.getRequestStack(targetRequestID);
			// The target's stack is appended after the local request, so with one forwarding hop
			// to an endpoint the result holds two requests, with the local one first.
			requestStack.addAll(targetRequestStack);
			return requestStack;
		
		} catch (EOMSInputException e) {
			throw e;
		} catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	// ---------------------------------------INITIALIZING METHODS
	public void setLocatorProvider(LocatorProvider aLocatorProvider) {
		locatorProvider = aLocatorProvider;
	}

	public void setHomeDirService(RequestHomeDirService aHomeDirService) {
		homeDirService = aHomeDirService;
	}

	public void setTargetFactory(TargetFactory<B, T> aTargetFactory) {
		targetFactory = aTargetFactory;
	}
}
