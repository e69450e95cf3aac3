/*
 * Stand-in for the spooler's job web service (outside code that no registry serves): the
 * endpoints of the jobs that a locator names (all jobs of an info job for an info job locator).
 */
package de.welreren.spooler.ws.job;

import com.lh.spooler.JobLocator;

import java.util.Collection;

public interface JobService {

	Collection<JobEndpoint> getEndpoints(JobLocator aLocator) throws Exception;
}
