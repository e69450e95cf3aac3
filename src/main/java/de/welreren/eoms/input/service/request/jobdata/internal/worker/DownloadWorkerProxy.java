/*
 * Downloads a job-data file for a request that has a target request, which may live in another
 * service found through a locator. The file is only fetched when both requests are ACTIVE, the
 * target's entry with the same job-data name is RECEIVED and the local entry is still NEW. The
 * transfer then follows the same steps as the endpoint worker: claim with RECEIVING, copy from the
 * task URI into the local request home directory, publish, and mark RECEIVED, or CANCELLED on any
 * failure. During the copy both requests are rechecked, so either one leaving ACTIVE aborts it.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

import com.lh.util.Streams;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.TargetFactory;
import de.welreren.eoms.input.service.request.RequestHomeDirPublisher;
import de.welreren.eoms.input.service.request.jobdata.InvalidJobDataStatusException;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestRuntime;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestServiceProtected;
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

public class DownloadWorkerProxy extends AbstractDownloadWorker {

  private Log log = LogFactory.getLog("eoms.input.service.jobdata-request-worker-proxy");
  private final LocatorProvider locatorProvider;
  private final TargetFactory<JobDataRequestBody,JobDataRequestServiceProtected> targetFactory;

  protected Log log() {
  	return log;
  }

  public DownloadWorkerProxy(JobDataRequestDownloadPool aPool, JobDataRequestRuntime aRuntime, RequestHomeDirPublisher aPublisher, LocatorProvider aLocatorProvider, TargetFactory<JobDataRequestBody,JobDataRequestServiceProtected> aTargetFactory) {
  	super(aPool, aRuntime, aPublisher);
    this.locatorProvider = aLocatorProvider;
    this.targetFactory = aTargetFactory;
  }

	protected void processTask(JobDataRequestDownloadTask aTask) {
		try {
			JobDataRequestServiceProtected service = runtime.getRequestService();
			Request<JobDataRequestBody> request = service.getByIDProtected(aTask.requestID);
			// Requests without a target are skipped without logging. The target's ID is resolved
			// to a locator whose entity names the request inside the target service.
			if (request != null && request.getStatus().equals(RequestStatus.ACTIVE) && request.getTarget() != null) {
				// check target
        EntityLocator requestLocator = locatorProvider.getObjectLocator(request.getTarget().getID());
        JobDataRequestServiceProtected targetService = targetFactory.getTargetByLocator(requestLocator);
        Request<JobDataRequestBody> targetRequest = targetService.getByIDProtected(requestLocator.entity);
        // A null target request throws here; like the missing job-data cases below, it ends in the
        // warning at the end of this method.
        if (targetRequest.getStatus().equals(RequestStatus.ACTIVE)) {
          // check job-data
        	JobData data = request.getBody().getData().get(aTask.name);
        	if (data == null) {
        		throw new RuntimeException("unknown job-data["+aTask+"] in request: "+request);
        	}
        	JobData targetData = targetRequest.getBody().getData().get(aTask.name);
        	if (targetData == null) {
        		throw new RuntimeException("unknown job-data["+aTask+"] in target-request: "+targetRequest);
        	}
        	JobDataStatus dataStatus = data.getStatus();
        	JobDataStatus targetDataStatus = targetData.getStatus();
        	// Any other combination, for example a target entry still RECEIVING, drops the task
        	// without a log entry.
        	if (dataStatus.equals(JobDataStatus.NEW) && targetDataStatus.equals(JobDataStatus.RECEIVED)) {
        		processTask(aTask, request, service, targetRequest, targetService);
        	}
        }
			}
		} catch (Exception e) {
			// Swallowed so that the base loop's recovery sleep is not triggered.
			log.warn("can not process task: "+aTask+" -> "+e.getMessage());
		}
	}

  private void processTask(JobDataRequestDownloadTask aTask, Request<JobDataRequestBody> aRequest, JobDataRequestServiceProtected aService, Request<JobDataRequestBody> aTargetRequest, JobDataRequestServiceProtected aTargetService) {
  	try {
  		log.info("starting transfer: "+aTask.toString());
    	try {
    		// The status is changed through the runtime's request service, the same service the
    		// caller passed in as aService. If the service rejects the change, the transfer is
    		// skipped.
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
  		// This is raised after the claim, so the entry ends CANCELLED.
  		if (taskFile.exists()) throw new RuntimeException("task-file["+aTask.name+"] already exists in request-home-dir["+homeDir.getAbsolutePath()+"]");
  		OutputStream out = null;
  		InputStream in = null;
  		try {
  			String scheme = aTask.uri.getScheme();
  			// Same scheme list as the endpoint worker; a URI without a scheme arrives here as null
  			// and is rejected.
  			if (!"ftp".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"file".equalsIgnoreCase(scheme))
  				throw new Exception("uri scheme not allowed["+scheme+"]");
  			URL url = aTask.uri.toURL();
  			in = openStream(url);
  			out = new BufferedOutputStream(new FileOutputStream(taskFile, false));
  			byte[] buffer = new byte[KB_64];
  			int len;
  			// Because n starts at 1, both checks first run after the 9th read and then after every
  			// 10 further reads; the local request is checked before the target.
  			long n = 1;
  			// check both request states every few packages
  			while ((len = in.read(buffer)) >= 0) {
  				out.write(buffer, 0, len);
  				if ((++n)%10 == 0) {
  					// aRequest was loaded by aTask.requestID, so its ID names the same request as
  					// the task.
  					checkRequestStatus(aRequest.getID(), aService);
  					checkRequestStatus(aTargetRequest.getID(), aTargetService);
  				}
  			}
  			// The explicit close makes a flush error fail the transfer before anything is
  			// published.
  			out.close();
  		} finally {
  			Streams.closeSilently(out);
  			Streams.closeSilently(in);
  		}
  		// Only the local request gets the URI and the RECEIVED status; this method reads the
  		// target request but never changes it.
  		URI resultURI = publisher.createPublicURI(home, taskFile.getName());
    	runtime.getRequestService().setJobDataURI(aTask.requestID, aTask.name, resultURI);
    	runtime.getRequestService().setJobDataStatus(aTask.requestID, aTask.name, JobDataStatus.RECEIVED, "download complete");
    	log.info("transfer complete: "+aTask.toString());
  	} catch (Throwable t) {
  		// Any failure lands here, including a check finding either request no longer ACTIVE, and
  		// sets CANCELLED with the throwable's message. If setting that status also fails, the
  		// failure is only logged.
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
