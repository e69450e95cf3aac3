/*
 * Stand-in for the spooler web service's job endpoint (outside code that no registry serves): a
 * job with its data file and its logs.
 */
package de.welreren.spooler.ws.job;

import java.io.Serializable;
import java.util.Collection;

public class JobEndpoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final JobEnumeration job;
	private final JobEndpointData jobData;
	private final Collection<JobEndpointData> jobLogs;

	public JobEndpoint(JobEnumeration aJob, JobEndpointData aJobData, Collection<JobEndpointData> aJobLogs) {
		job = aJob;
		jobData = aJobData;
		jobLogs = aJobLogs;
	}

	public JobEnumeration getJob() {
		return job;
	}

	public JobEndpointData getJobData() {
		return jobData;
	}

	public Collection<JobEndpointData> getJobLogs() {
		return jobLogs;
	}
}
