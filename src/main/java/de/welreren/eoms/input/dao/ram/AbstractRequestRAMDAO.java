/*
 * Adds request handling on top of the in-memory map: start and stop only log through the
 * subclass's logger, and status queries scan every stored request.
 */
package de.welreren.eoms.input.dao.ram;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.service.request.RequestDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractRequestRAMDAO<T extends RequestBody>
		extends AbstractRAMDAO<Request<T>>
		implements RequestDAO<T>
{

	public void start() throws Exception {
		log().info("started");
	}

	public void stop() {
		log().info("stopped");
	}

	public List<Request<T>> selectByStatus(final RequestStatus aStatus) {

		List<Request<T>> requestList = new ArrayList<Request<T>>();
		// A null status yields an empty list instead of an exception, unlike the target descriptor
		// store.
		if (aStatus == null) {
			return requestList;
		}

		Iterator<Request<T>> reqIter = map.values().iterator();
		while (reqIter.hasNext()) {
			Request<T> request = reqIter.next();
			if (aStatus.equals(request.getStatus())) {
				requestList.add(request);
			}
		}

		return requestList;
	}

}
