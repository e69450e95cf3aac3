/*
 * Naming helpers for spooled job-data files: they build the "infoJobID_jobID_" prefix from a job
 * locator and slice it back off a file name. Another helper builds the exception for a job in an
 * unusable state.
 */
package de.welreren.eoms.input.service.request.jobdata.spooler;

import com.lh.spooler.JobLocator;
import com.lh.spooler.SpoolJob;

import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.jobdata.InvalidJobDataStatusException;
import de.welreren.spooler.ws.job.JobEndpoint;

public class JobDataRequestServiceSpoolerUtil {

	public static EOMSInputException getInvalidJobDataStatusException(JobEndpoint aJob) {
		return new InvalidJobDataStatusException("oms-spooler job: "+aJob.getJob().getLocator()+" has status["+SpoolJob.getStateName(aJob.getJob().getStatus())+"]");
	}
	
	public static String buildFileNamePrefix(JobLocator aLocator) {
		// E.g. info job ID 7 and job ID 42 give "7_42_".
		return aLocator.getInfoJobID()+"_"+aLocator.getJobID()+"_";
	}

	public static String getFileNamePrefix(String aFileName) {
		// Note: slices prefix from "info-no_job-no_alf.xml" => "info-no_job-no_"
		// e.g. for fix FileName in alf-files, where the alf-prefix are needed
		int pos;
		// "7_42_alf.xml": the first '_' is at 1, the second at 4, so the result is "7_42_". A name
		// with fewer than two underscores, or one that ends right after the second, such as
		// "7_42_", throws.
		if((pos=aFileName.indexOf("_"))>-1 && (pos=aFileName.indexOf("_", pos+1))>-1 && pos+1<aFileName.length()) {
			return aFileName.substring(0, pos+1);
		}
		throw new RuntimeException("invalid FileName, cannot parse joblocator prefix["+aFileName+"]");
	}
}
