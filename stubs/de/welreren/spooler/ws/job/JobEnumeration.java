/*
 * Stand-in for the spooler web service's job entry (outside code that no registry serves): a job's
 * locator, state and variables; the colour follows from the state (waiting yellow, processing
 * gray, finished green, error red).
 */
package de.welreren.spooler.ws.job;

import com.lh.spooler.JobLocator;
import com.lh.spooler.SpoolJob;

import java.io.Serializable;
import java.util.Map;

public class JobEnumeration implements Serializable {
	private static final long serialVersionUID = 1L;

	private final JobLocator locator;
	private final Integer status;
	private final Map<String, String> variables;

	public JobEnumeration(JobLocator aLocator, int aStatus, Map<String, String> aVariables) {
		locator = aLocator;
		status = aStatus;
		variables = aVariables;
	}

	public JobLocator getLocator() {
		return locator;
	}

	public Integer getStatus() {
		return status;
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public boolean isYellow() {
		return status == SpoolJob.STATE_WAITING;
	}

	public boolean isGray() {
		return status == SpoolJob.STATE_PROCESSING;
	}

	public boolean isGreen() {
		return status == SpoolJob.STATE_FINISHED;
	}

	public boolean isRed() {
		return status == SpoolJob.STATE_ERROR;
	}
}
