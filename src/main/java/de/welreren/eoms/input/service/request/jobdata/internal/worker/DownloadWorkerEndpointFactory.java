/*
 * Builds DownloadWorkerEndpoint instances from a pool, runtime and publisher injected through
 * setters. Each getWorker call returns a new, unstarted worker sharing these three objects. The
 * setters must run before the first call, because unset fields are passed on as null.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

import de.welreren.eoms.input.service.request.RequestHomeDirPublisher;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestRuntime;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadPool;

public class DownloadWorkerEndpointFactory implements DownloadWorkerFactory {

	protected JobDataRequestDownloadPool pool;
	protected JobDataRequestRuntime runtime;
	protected RequestHomeDirPublisher publisher;

	public DownloadWorker getWorker() throws Exception {
		return new DownloadWorkerEndpoint(pool, runtime, publisher);
	}

	public void setPool(JobDataRequestDownloadPool aPool) {
		this.pool = aPool;
	}

	public void setRuntime(JobDataRequestRuntime aRuntime) {
		this.runtime = aRuntime;
	}

	public void setPublisher(RequestHomeDirPublisher aPublisher) {
		this.publisher = aPublisher;
	}
}
