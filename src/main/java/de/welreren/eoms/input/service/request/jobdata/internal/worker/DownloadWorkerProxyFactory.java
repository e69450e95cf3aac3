/*
 * Builds DownloadWorkerProxy instances from five collaborators injected through setters: pool,
 * runtime, publisher, locator provider and target factory. Every getWorker call creates a new,
 * unstarted worker that shares these objects with all other workers made by this factory. All
 * setters should run before the first getWorker call, since any unset field reaches the worker
 * constructor as null. The fields are private, so subclasses can only set them through the
 * setters.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.TargetFactory;
import de.welreren.eoms.input.service.request.RequestHomeDirPublisher;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestRuntime;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestServiceProtected;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadPool;

public class DownloadWorkerProxyFactory implements DownloadWorkerFactory {

	private JobDataRequestDownloadPool pool;
	private JobDataRequestRuntime runtime;
	private LocatorProvider locatorProvider;
	private RequestHomeDirPublisher publisher;
	private TargetFactory<JobDataRequestBody,JobDataRequestServiceProtected> targetFactory;

	public DownloadWorker getWorker() throws Exception {
		return new DownloadWorkerProxy(this.pool, this.runtime, this.publisher, this.locatorProvider, this.targetFactory);
	}

	public void setPool(JobDataRequestDownloadPool aPool) {
		pool = aPool;
	}

	public void setLocatorProvider(LocatorProvider aLocatorProvider) {
		locatorProvider = aLocatorProvider;
	}

	public void setTargetFactory(TargetFactory<JobDataRequestBody,JobDataRequestServiceProtected> aTargetFactory) {
		targetFactory = aTargetFactory;
	}

	public void setRuntime(JobDataRequestRuntime aRuntime) {
		runtime = aRuntime;
	}

	public void setPublisher(RequestHomeDirPublisher aPublisher) {
		publisher = aPublisher;
	}

}
