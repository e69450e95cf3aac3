/*
 * Stand-in (outside code that no registry serves): what the spooler's producers share, the job's
 * locator and its session at the spooler.
 */
package de.welreren.spooler.service.input;

import com.lh.spooler.JobLocator;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSpoolJobProducer implements SpoolJobProducer {

	private final Map<String, String> variables;
	private SpoolJobProducerSessionService service;
	private JobLocator locator;

	/** aVariables: job variables that every commit of this producer carries */
	protected AbstractSpoolJobProducer(Map<String, String> aVariables) {
		variables = aVariables;
	}

	public void setService(SpoolJobProducerSessionService aService) {
		service = aService;
	}

	public synchronized JobLocator allocate() throws Exception {
		if (locator == null)
			locator = service.allocate();
		return locator;
	}

	/** the job's folder inside the spool folder */
	protected String getJobDirName() throws Exception {
		return allocate().toString();
	}

	public synchronized void commit(String aName, Map<String, String> aProperties) throws Exception {
		Map<String, String> all = new HashMap<String, String>(variables);
		if (aProperties != null)
			all.putAll(aProperties);
		service.commit(allocate(), aName, all);
		locator = null;
	}

	public synchronized void rollback() throws Exception {
		if (locator != null)
			service.rollback(locator);
		locator = null;
	}
}
