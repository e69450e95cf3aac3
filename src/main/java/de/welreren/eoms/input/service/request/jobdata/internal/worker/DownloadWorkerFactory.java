/*
 * Supplies new download workers; DownloadWorkerService calls it once per worker.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

public interface DownloadWorkerFactory {

	DownloadWorker getWorker() throws Exception;

}
