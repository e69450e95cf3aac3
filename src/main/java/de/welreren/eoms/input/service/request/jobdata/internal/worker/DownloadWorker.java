/*
 * Lifecycle contract for a download worker: start it, stop it, ask whether stopped.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

public interface DownloadWorker {

	public DownloadWorker start() throws Exception;
	public DownloadWorker stop();
	public boolean isStopped();

}
