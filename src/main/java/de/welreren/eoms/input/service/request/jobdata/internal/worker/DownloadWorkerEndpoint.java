/*
 * Downloads a job-data file named by a pool task directly from the task's URI into the request's
 * home directory, then publishes it. The one-argument processTask loads the request and only goes
 * on for an ACTIVE request whose job-data entry is NEW. The two-argument overload claims the entry
 * by setting it to RECEIVING, copies the stream while periodically rechecking that the request is
 * still ACTIVE, then stores the public URI and marks the entry RECEIVED. Any failure after the
 * claim marks the entry CANCELLED.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

import com.lh.util.Streams;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.service.request.RequestHomeDirPublisher;
import de.welreren.eoms.input.service.request.jobdata.InvalidJobDataStatusException;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestRuntime;
import de.welreren.eoms.input.service.request.jobdata.UnknownJobDataStatusException;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadPool;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadTask;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadWorkerEndpoint extends AbstractDownloadWorker {

  private Log log = LogFactory.getLog("eoms.input.service.jobdata-request-worker-endpoint");

  protected Log log() {
  	return log;
  }

  public DownloadWorkerEndpoint(JobDataRequestDownloadPool aPool, JobDataRequestRuntime aRuntime, RequestHomeDirPublisher aPublisher) {
  	super(aPool, aRuntime, aPublisher);
  }

	protected void processTask(JobDataRequestDownloadTask aTask) {
		try {
			Request<JobDataRequestBody> request = runtime.getRequestService().getByIDProtected(aTask.requestID);
			// A missing or non-active request drops the task without any log entry.
			if (request != null && request.getStatus().equals(RequestStatus.ACTIVE)) {
				JobData data = request.getBody().getData().get(aTask.name);
				if (data != null) {
					JobDataStatus dataStatus = data.getStatus();
					if (dataStatus.equals(JobDataStatus.NEW)) processTask(request, aTask);
					else log.info("skipped task: "+aTask+"   -> job-data["+aTask.name+"] has status["+dataStatus+"]");
				} else {
					log.warn("unknown job-data["+aTask.name+"] in task: "+aTask);
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed here, so the base run loop never enters its
			// error-recovery sleep for them.
			log.warn("can not process task: "+aTask+" -> "+e.getMessage());
		}
	}

  protected void processTask(Request<?> aRequest, JobDataRequestDownloadTask aTask) {
  	try {
  		log.info("starting transfer: "+aTask.toString());
    	try {
    		// Setting RECEIVING first claims the entry; if the service rejects the change with one
    		// of these exceptions, the transfer is skipped and the status is left as it was.
    		runtime.getRequestService().setJobDataStatus(aTask.requestID, aTask.name, JobDataStatus.RECEIVING, "receiving");
    	} catch (UnknownJobDataStatusException e) {
    		log.info("skipping transfer: "+e.getMessage());
    		return;
    	} catch (InvalidJobDataStatusException e) {
    		log.info("skipping transfer: "+e.getMessage());
    		return;
    	}
  		RequestHomeDir home = runtime.getRequestHomeDirService().get(aRequest.getUser(), aRequest.getID());
  		File homeDir = runtime.getRequestHomeDirService().localize(home);
  		File taskFile = new File(homeDir, aTask.name);
  		// The claim has already been made, so an existing file aborts the transfer and the catch
  		// below marks the entry CANCELLED.
  		if (taskFile.exists()) throw new RuntimeException("task-file["+aTask.name+"] already exists in request-home-dir["+homeDir.getAbsolutePath()+"]");
  		OutputStream out = null;
  		InputStream in = null;
  		try {
  			String scheme = aTask.uri.getScheme();
  			// Only ftp, http, https and file URIs are copied. A URI without a scheme yields null
  			// here, matches none of them and is rejected too.
  			if (!"ftp".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"file".equalsIgnoreCase(scheme))
  				throw new Exception("uri scheme not allowed["+scheme+"]");
  			URL url = aTask.uri.toURL();
  			in = openStream(url);
  			out = new BufferedOutputStream(new FileOutputStream(taskFile, false));
  			byte[] buffer = new byte[KB_64];
  			int len;
  			// n starts at 1 and is incremented before the test, so the first status check comes
  			// after the 9th read (n = 10), then one after every 10 further reads (n = 20, 30,
  			// ...).
  			long n = 1;
  			// check the request status every few packages
  			while ((len = in.read(buffer)) >= 0) {
  				out.write(buffer, 0, len);
  				if ((++n)%10 == 0) checkRequestStatus(aTask.requestID, runtime.getRequestService());
  			}
  			// The explicit close lets a flush failure of the buffered stream fail the transfer;
  			// the silent closes in finally only matter on the error path.
  			out.close();
  		} finally {
  			Streams.closeSilently(out);
  			Streams.closeSilently(in);
  		}
  		URI resultURI = publisher.createPublicURI(home, taskFile.getName());
    	runtime.getRequestService().setJobDataURI(aTask.requestID, aTask.name, resultURI);
    	runtime.getRequestService().setJobDataStatus(aTask.requestID, aTask.name, JobDataStatus.RECEIVED, "download complete");
    	log.info("transfer complete: "+aTask.toString());
  	} catch (Throwable t) {
  		// Catching Throwable also covers the exception from checkRequestStatus when the request
  		// leaves ACTIVE, so an aborted copy ends CANCELLED with that message.
  		log.info("transfer failed: "+aTask.toString(), t);
    	try {
    		// consider as cancelled
    		runtime.getRequestService().setJobDataStatus(aTask.requestID, aTask.name, JobDataStatus.CANCELLED, t.getMessage());
    	} catch (Exception e) {
    		log.error("can not cancel job-data-status", e);
    	}
  	}
  }

}
