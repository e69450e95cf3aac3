/*
 * Periodic job that aborts ACTIVE requests whose own expiry, or whose target's expiry, has passed.
 * run reads the ACTIVE requests straight from the DAO and aborts each one through the protected
 * service interface. Both collaborators are injected by setters before the job first runs; start
 * and stop only log.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestServiceProtected;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.RequestTarget;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExpiredRequestCollector<T extends RequestBody> implements Runnable {
	
	private static Log log = LogFactory.getLog("eoms.input.service.expired-request-collector");
	
	private RequestDAO<T> requestDAO;
	private RequestServiceProtected<T> service;
	
	public void start() throws Exception {
		log.info("started");
	}
	
	public void stop() {
		log.info("stopped");
	}

	@Override
	public void run() {
		log.debug("expired request collector runs...");
		try {
			// Any failure loading the list is caught by the outer handler, and that run is given
			// up after logging.
			List<Request<T>> activeRequests = this.requestDAO.selectByStatus(RequestStatus.ACTIVE);
			for (Request<T> next : activeRequests) {
				// Each request has its own try, so a failure on one request is logged as a warning
				// and the loop goes on with the next.
				try {
					Date expireDate = next.getExpires();
					Date targetExpireDate = null;
					RequestTarget requestTarget = next.getTarget();
					if (requestTarget != null) {
						targetExpireDate = requestTarget.getExpires();
					}
					boolean abortRequest = false;
					// The assignment inside each condition sets abortRequest. The target's expiry
					// is checked only when the request's own expiry has not passed, and a request
					// without a target, or a target without an expiry, depends on its own expiry
					// alone. Example: expiry at time 1000 and a check at 1500 gives an abort.
					if (abortRequest = System.currentTimeMillis() > expireDate.getTime()) {
						log.info("expired request[" + next.getID() + "] detected -> try to abort");
					} else if (abortRequest = targetExpireDate != null && System.currentTimeMillis() > targetExpireDate.getTime()) {
						log.info("expired request target[" + requestTarget.getID() + "] for request [" + next.getID() + "] detected -> try to abort");
					}
					if (abortRequest) {
						// Both causes abort with the same message, "request expired".
						this.service.abortRequestProtected(next.getID(), "request expired");
					}
				} catch (Throwable t) {
					log.warn("can not abort expired request[" + next.getID() + "]: " + t.getMessage());
				}
			}
		} catch (Throwable t) {
			log.error("can not collect expired requests", t);
		}
	}
	
	public void setRequestDAO(RequestDAO<T> aRequestDAO) {
		this.requestDAO = aRequestDAO;
	}
	
	public void setService(RequestServiceProtected<T> aService) {
		this.service = aService;
	}
}
