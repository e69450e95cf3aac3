/*
 * Stand-in for the spooler's job locator (outside code that no registry serves). A job belongs to
 * an info job that groups the jobs of one submission; the locator names both. toString gives
 * "<info-job-id>.<job-id>", which valueOf reads back.
 */
package com.lh.spooler;

import java.io.Serializable;

public class JobLocator implements Serializable {
	private static final long serialVersionUID = 1L;

	private final long infoJobID;
	private final long jobID;

	public JobLocator(long aInfoJobID, long aJobID) {
		infoJobID = aInfoJobID;
		jobID = aJobID;
	}

	public long getInfoJobID() {
		return infoJobID;
	}

	public long getJobID() {
		return jobID;
	}

	/** the locator of the info job that this job belongs to */
	public JobLocator getInfoJobLocator() {
		return new JobLocator(infoJobID, infoJobID);
	}

	public boolean isInfoJobLocator() {
		return infoJobID == jobID;
	}

	@Override
	public String toString() {
		return infoJobID + "." + jobID;
	}

	public static JobLocator valueOf(String aString) {
		int dot = aString == null ? -1 : aString.indexOf('.');
		if (dot < 0)
			throw new IllegalArgumentException("invalid job locator[" + aString + "]");
		return new JobLocator(Long.parseLong(aString.substring(0, dot)), Long.parseLong(aString.substring(dot + 1)));
	}

	@Override
	public boolean equals(Object aOther) {
		return aOther instanceof JobLocator && ((JobLocator) aOther).infoJobID == infoJobID && ((JobLocator) aOther).jobID == jobID;
	}

	@Override
	public int hashCode() {
		return (int) (infoJobID * 31 + jobID);
	}
}
