/*
 * Runnable that purges terminated requests: each run selects all TERMINATED requests from
 * requestDAO and asks the local service to delete each one by ID. A failed deletion is logged and
 * skipped, so it is attempted again on a later run if the request is still stored as terminated.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestStatus;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TerminatedRequestCollector<T extends RequestBody> implements Runnable {

	// ---------------------------------------VARIABLES
	private static Log log = LogFactory.getLog("eoms.input.service.terminated-request-collector");

	// ---------------------------------------PROPERTIES
	private RequestDAO<T> requestDAO;
	private RequestServiceLocal<T> service;
	
	// ---------------------------------------LIFECYLCE METHODS
	public void start() throws Exception {

		log.info("started");
	}

	public void stop() {

		log.info("stopped");
	}
	
	// ---------------------------------------BUSINESS METHODS
	public void run() {

		log.debug("terminated request collector runs...");
		try {
		
			List<Request<T>> terminatedRequests = requestDAO.selectByStatus(RequestStatus.TERMINATED);
			for(Request<T> next : terminatedRequests) {
				// Deletion goes through the service, not the DAO, so the service's delete logic
				// applies to each request.
				try {
					// deleting request...
					service.delete(next.getID());
				} catch(Throwable t) {
					log.warn("can not delete terminated request[" + next.getID() + "]: " + t.getMessage());
				}
			}
			
		} catch(Throwable t) {
			// Only a failed selection lands here; per-request failures are handled inside the
			// loop.
			log.error("can not delete terminated requests", t);
		}
	}
	
	// ---------------------------------------INITIALIZING METHODS
	public void setRequestDAO(RequestDAO<T> aRequestDAO) {
		requestDAO = aRequestDAO;
	}

	public void setService(RequestServiceLocal<T> aService) {
		service = aService;
	}
}
