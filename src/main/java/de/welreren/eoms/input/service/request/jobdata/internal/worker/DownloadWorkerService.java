/*
 * Keeps the list of running download workers obtained from a DownloadWorkerFactory. start launches
 * initialWorkers of them, startWorker adds more up to maxWorkers, stopWorkers stops and forgets
 * all of them, and trimWorkers drops entries whose workers report stopped. The list is created on
 * first use, and the three methods that change it are synchronized on the service.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadWorkerService {

  private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-worker-service");

  private int initialWorkers = 3;
  private int maxWorkers = 50;
  private DownloadWorkerFactory workerFactory;
  private List<DownloadWorker> workers;

  public void start() throws Exception {
  	startWorker(initialWorkers);
  	log.info("started");
  }

  public void stop() {
  	try {
    	stopWorkers();
	  	log.info("stopped");
  	} catch (Throwable t) {
  		// A failure while stopping is logged as a warning with only its message.
  		log.warn(t.getMessage());
  	}
  }

  private List<DownloadWorker> getWorkers() {
  	if (workers == null) workers = new ArrayList<DownloadWorker>();
  	return workers;
  }

  public synchronized void startWorker(int aCount) throws Exception {
  	int count = aCount;
  	// Clamps the count to the remaining capacity. With 48 workers, a request for 5 and a maximum
  	// of 50, count becomes 2; if the list already exceeds the maximum, count is negative and
  	// nothing starts.
  	if (getWorkers().size()+aCount > maxWorkers) count = maxWorkers-getWorkers().size();
  	for (int i = 0; i < count; i++) {
    	// Each worker is started before it is added, so a failing start propagates out and aborts
    	// the remaining starts.
    	getWorkers().add(workerFactory.getWorker().start());
  	}
  	log.info("workers active : "+getWorkers().size()+", maximum is : "+maxWorkers);
  }

  public synchronized void stopWorkers() {
  	// stop and remove all workers
  	for (Iterator<DownloadWorker> it = getWorkers().iterator(); it.hasNext();) {
  		DownloadWorker next = it.next();
  		// stop only flags the worker; its thread may still be finishing a transfer after the
  		// worker has left the list.
  		next.stop();
  		it.remove();
  	}
  	log.info("stopped all workers");
  }

  public synchronized void trimWorkers() {
  	for (Iterator<DownloadWorker> it = getWorkers().iterator(); it.hasNext();) {
  		DownloadWorker next = it.next();
  		if (next.isStopped()) {
  			it.remove();
  		}
  	}
  }

  public void setMaxWorkers(int aMaxWorkers) {
  	this.maxWorkers = aMaxWorkers;
  }

  public void setInitialWorkers(int aInitialWorkers) {
  	this.initialWorkers = aInitialWorkers;
  }

  public void setWorkerFactory(DownloadWorkerFactory aWorkerFactory) {
  	this.workerFactory = aWorkerFactory;
  }

}
