/*
 * Base class for download workers, each running on its own thread and repeatedly taking tasks from
 * the shared download pool to pass to the subclass's processTask. start launches the thread once.
 * stop sets a volatile flag that the run loop checks between tasks and before sleeping, so stop
 * does not interrupt a running transfer. Subclasses use openStream for reads with a timeout and
 * checkRequestStatus to abort a copy once its request is no longer ACTIVE.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.service.request.RequestHomeDirPublisher;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestRuntime;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestServiceProtected;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadPool;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.logging.Log;

public abstract class AbstractDownloadWorker implements Runnable, DownloadWorker {

	/**
	 * Size in bytes of the copy buffer that each transfer allocates.
	 */
	public static int KB_64 = 65536;

  protected final JobDataRequestDownloadPool pool;
  protected final JobDataRequestRuntime runtime;
  protected final RequestHomeDirPublisher publisher;
	/**
	 * Pause in ms when the pool has no task, before polling again.
	 */
	protected long idleTimeout = 1000;
	/**
	 * Pause in ms after an exception escapes task fetching or processing, so a failing pool is not
	 * polled in a tight loop.
	 */
	protected long errorRecoverTimeout = 10000;
	// connect and read timeout (ms) of a download
	protected int transferTimeout = 60000;
  protected volatile boolean stopped = false;
  protected boolean startable = true;

  protected abstract Log log();

  public AbstractDownloadWorker(JobDataRequestDownloadPool aPool, JobDataRequestRuntime aRuntime, RequestHomeDirPublisher aPublisher) {
    this.pool = aPool;
    this.runtime = aRuntime;
    this.publisher = aPublisher;
  }

  public final synchronized AbstractDownloadWorker start() throws Exception {
  	// A worker is single use: once it has been started or stopped it can never be started again.
  	if (!startable || stopped) {
  		throw new RuntimeException("worker not startable");
  	}
  	startable = false;
  	Thread t = new Thread(this);
  	t.setName("download-worker@"+t.hashCode());
  	t.start();
  	return this;
  }

  public final synchronized AbstractDownloadWorker stop() {
  	startable = false;
  	// Only raises the flag; the worker thread leaves run after its current task or sleep finishes.
  	stopped = true;
  	return this;
  }

  protected final void setUp() throws Exception {
  	log().info("started");
  }

  protected final void tearDown() {
  	log().info("stopped");
  }

  public final boolean isStopped() {
  	return stopped;
  }

  protected abstract void processTask(JobDataRequestDownloadTask aTask);

	/** opens aURL with the transfer timeout, so a source that stops sending fails the transfer */
	protected InputStream openStream(URL aURL) throws IOException {
		URLConnection connection = aURL.openConnection();
		connection.setConnectTimeout(transferTimeout);
		connection.setReadTimeout(transferTimeout);
		return connection.getInputStream();
	}

	protected void checkRequestStatus(String aRequestID, JobDataRequestServiceProtected aService) {
		try {
			// Any status other than ACTIVE is turned into a RuntimeException by the catch below,
			// which aborts the caller's copy loop. A null status also ends there, because the
			// switch throws on it.
			RequestStatus status = aService.getStatusProtected(aRequestID);
			switch (status) {
				case ACTIVE: break; // ok
				default: throw new RuntimeException("can not process request["+aRequestID+"] with status["+status+"]");
			}
		} catch (Exception e) {
			throw new RuntimeException("failed to check request["+aRequestID+"] status: "+e.getMessage());
		}
	}

	public final void run() {
    try {
      setUp();
      while (!stopped) {
      	JobDataRequestDownloadTask task = null;
      	try {
      		task = pool.popDownloadTask();
      		if (task != null) {
      			processTask(task);
          } else {
          	if (!stopped) Thread.sleep(idleTimeout);
          }
      	} catch (Exception e) {
      		if (task == null)   log().error("can not get next task", e);
      		else                log().error("can not process task: " + task, e);
      		// recover
      		if (!stopped) {
      			log().info("error recovery timeout: "+errorRecoverTimeout+"ms");
      			// An interrupt during this sleep is not caught by the inner catch, so it leaves
      			// the while loop through the outer catch and ends the thread.
      			Thread.sleep(errorRecoverTimeout);
      		}
      	}
      }
    } catch (Throwable t) {
      log().error(t.getMessage(), t);
    } finally {
      tearDown();
    }
	}

}
