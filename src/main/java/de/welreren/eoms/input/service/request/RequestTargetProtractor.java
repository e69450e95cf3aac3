/*
 * Runnable that keeps the targets of active requests alive by asking each target service to
 * protract its request and then moving the local expiry forward. Each run reads every ACTIVE
 * request from requestDAO, resolves its target service through locatorProvider and targetFactory,
 * and calls protractRequest. It then stores the new expiry and update time through the local
 * service. A failure on one request is logged and the loop moves on to the next.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.TargetFactory;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestTargetProtractor<B extends RequestBody, T extends RequestServiceLocal<B>> 
implements Runnable {

	// ---------------------------------------VARIABLES
	private static Log log = LogFactory.getLog("eoms.input.service.request-target-protractor");
	
	// ---------------------------------------PROPERTIES
	private T service;
	private RequestDAO<B> requestDAO;
	private TargetFactory<B, T> targetFactory;
	private LocatorProvider locatorProvider;
	/**
	 * Milliseconds added to the current time to form a target's new expiry; the default of 20000
	 * is 20 seconds.
	 */
	private long protractTargetTime = 20000;
	
	// ---------------------------------------LIFECYCLE METHODS
	public void start() throws Exception {
		log.info("started");
	}

	public void stop() {
		log.info("stopped");
	}

	// ---------------------------------------BUSINESS METHODS
	public void run() {
		
		log.debug("request target protractor runs...");
		
		try {
		
			for(Request<B> next : requestDAO.selectByStatus(RequestStatus.ACTIVE)) {
				try {
					
					// protracting target...
					if(next.getTarget() == null) throw new EOMSInputException("no target for request["+ next.getID() + "]");
					EntityLocator targetLocator = locatorProvider.getObjectLocator(next.getTarget().getID());
					T targetService = targetFactory.getTargetByLocator(targetLocator);
					if(targetService == null) 
						throw new RuntimeException("can not lookup target-service for request[" + next.getID() + "]");
					targetService.protractRequest(targetLocator.entity);
					// Expiry is set only after the remote protract returns, so at time t with the
					// default it becomes t + 20000 ms.
					next.getTarget().setExpires(new Date(System.currentTimeMillis() + protractTargetTime));
					
					// updating request...
					next.setUpdated(new Date());
					service.updateRequest(next);
					log.info("request target protract time updated: " + next);
					log.info("protracted target-request[" + next.getTarget() + "]: ");
					
				} catch(Throwable t) {
					log.warn("can not protract target-request[" + next.getTarget() + "]: " + t.getMessage());
				}
			}
			
		} catch(Throwable t) {
			// Reached only if selecting the active requests fails; in that case no request is
			// touched.
			log.error("can not protract target-requests", t);
		}
	}
	
	// ---------------------------------------INITIALIZING METHODS
	public void setService(T aService) {
		service = aService;
	}

	public void setRequestDAO(RequestDAO<B> aRequestDAO) {
		requestDAO = aRequestDAO;
	}

	public void setTargetFactory(TargetFactory<B, T> aTargetFactory) {
		targetFactory = aTargetFactory;
	}

	public void setLocatorProvider(LocatorProvider aLocatorProvider) {
		locatorProvider = aLocatorProvider;
	}

	public void setProtractTargetTime(long aProtractTargetTime) {
		protractTargetTime = aProtractTargetTime;
	}
}
