/*
 * Downloads one job-data item of a request into the request's home directory and tracks the item's
 * status while doing so. processTask marks the item RECEIVING and refuses to overwrite an existing
 * file. It then copies the source stream and rewrites file links in volume files. Finally it
 * publishes a public URI for the file and marks the item RECEIVED. If the status can't be set at
 * the start, the task is skipped. Any later failure, including a failed request check during the
 * copy, marks the item CANCELLED with the exception's message.
 */
package de.welreren.eoms.input.service.request.jobdata.internal.worker;

import com.lh.util.Streams;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.RequestHomeDirPublisher;
import de.welreren.eoms.input.service.request.jobdata.InvalidJobDataStatusException;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestRuntime;
import de.welreren.eoms.input.service.request.jobdata.UnknownJobDataStatusException;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadPool;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataRequestDownloadTask;
import de.welreren.eoms.input.service.request.jobdata.spooler.JobDataRequestServiceSpoolerUtil;
import de.welreren.eoms.input.util.VolFileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DownloadWorkerSpooler extends DownloadWorkerEndpoint {

	private Log log = LogFactory.getLog("eoms.input.service.jobdata-request-worker-spooler");
	
	public DownloadWorkerSpooler(JobDataRequestDownloadPool aPool, JobDataRequestRuntime aRuntime, RequestHomeDirPublisher aPublisher) {
		super(aPool, aRuntime, aPublisher);
	}
	
	@Override
	protected void processTask(Request<?> aRequest, JobDataRequestDownloadTask aTask) {
		try {
			log.info("starting transfer: "+aTask.toString());
			// set RECEIVING status
			try {
				// An unknown or invalid status here means the item is not in a state to be
				// received; returning without setting CANCELLED leaves its status as it was.
				runtime.getRequestService().setJobDataStatus(aTask.requestID, aTask.name, JobDataStatus.RECEIVING, "receiving");
			} 
			catch(UnknownJobDataStatusException e) {
				log.info("skipping transfer: "+e.getMessage());
				return;
			}
			catch(InvalidJobDataStatusException e) {
				log.info("skipping transfer: "+e.getMessage());
				return;
			}
			// check job-data-file
			RequestHomeDir home = runtime.getRequestHomeDirService().get(aRequest.getUser(), aRequest.getID());
			File homeDir = runtime.getRequestHomeDirService().localize(home);
			File taskFile = new File(homeDir, aTask.name);
			// Thrown into the outer catch, so an existing file cancels the item instead of being
			// overwritten.
			if(taskFile.exists()) {
				throw new RuntimeException("task-file["+aTask.name+"] already exists in request-home-dir["+homeDir.getAbsolutePath()+"]");
			}
			// do the transfer
			OutputStream out = null;
			InputStream in = null;
			try {
				String scheme = aTask.uri.getScheme();
				// A URI without a scheme has a null scheme, which matches none of these and is
				// rejected too.
				if(!"ftp".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme) && !"file".equalsIgnoreCase(scheme)) {
					throw new Exception("uri scheme not allowed["+scheme+"]");
				}
				URL url = aTask.uri.toURL();
				in = openStream(url);
				out = new BufferedOutputStream(new FileOutputStream(taskFile, false));
				byte[] buffer = new byte[KB_64];
				long n = 1L;
				// n starts at 1 and is incremented before the test, so the first check runs after
				// the 9th chunk and then after every 10th chunk (19th, 29th, ...).
				for(int len; (len = in.read(buffer)) >= 0;) {
					out.write(buffer, 0, len);
					if(++n%10L==0L) {
						// ensure request is active
						checkRequestStatus(aTask.requestID, runtime.getRequestService());
					}
				}
				out.close();
			}
			finally {
				// The output is closed above, so a failed flush fails the transfer and the vol-file
				// fix below reads the whole file; these closes only clean up after a failure.
				Streams.closeSilently(out);
				Streams.closeSilently(in);
			}
			// fix filename in volume-document files
			if(VolFileUtil.isVolFile(taskFile)) {
				// The prefix is taken from the stored name, e.g. "7_42_alf.xml" gives "7_42_", so
				// links inside the file match the prefixed names used in this directory.
				VolFileUtil.fixFileLink(taskFile, JobDataRequestServiceSpoolerUtil.getFileNamePrefix(taskFile.getName()));
			}
			// create public-uri
			URI resultURI = publisher.createPublicURI(home, taskFile.getName());
			// set public-uri
			runtime.getRequestService().setJobDataURI(aTask.requestID, aTask.name, resultURI);	
			// set RECEIVED status
			runtime.getRequestService().setJobDataStatus(aTask.requestID, aTask.name, JobDataStatus.RECEIVED, "download complete");
			
			log.info("transfer complete: "+aTask.toString());
		}
		catch(Throwable t) {
			// Catches Throwable, so errors from the request check and the vol-file fix also end in
			// CANCELLED.
			log.info("transfer failed: "+aTask.toString(), t);
			// set CANCELLED status
			try {
				// The message may be null when the throwable carries none.
				runtime.getRequestService().setJobDataStatus(aTask.requestID, aTask.name, JobDataStatus.CANCELLED, t.getMessage());
			}
			catch(Exception e) {
				// If cancelling fails as well, the item keeps whatever status it last had.
				log.error("can not cancel job-data-status", e);
			}
		}
	}
	
}
