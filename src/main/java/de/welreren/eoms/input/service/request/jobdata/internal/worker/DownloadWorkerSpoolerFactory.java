/*
 * Gives each getWorker call a new DownloadWorkerSpooler, wired with the pool, runtime and
 * publisher held by the endpoint factory.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

public class DownloadWorkerSpoolerFactory extends DownloadWorkerEndpointFactory implements DownloadWorkerFactory {

	@Override
	public DownloadWorker getWorker() throws Exception {
		return new DownloadWorkerSpooler(pool, runtime, publisher);
	}

}
