package de.welreren.eoms.input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Request body for eoms request.<br>
 * 
 */
public class TransferRequestBody extends RequestBody {

	private static final long serialVersionUID = 1L;

	/* job id */
	private String jobID;

	/* data of the job */
	private Map<String, JobData> data;

	public TransferRequestBody() {
		super();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer("jobid[" + this.jobID + "]");
		if (this.getData().size() > 0) {
			buffer.append("jobdata[");
			// HashMap order, so entries are listed in no fixed order. The deleteCharAt below runs
			// only here, where at least one ',' was appended.
			for (String next : this.getData().keySet())
				buffer.append(next + "[" + this.getData().get(next).getStatus()
						+ "],");
			// drop the trailing ','
			buffer.deleteCharAt(buffer.length() - 1);
			buffer.append("]");
		}
		buffer.append("status[" + this.getStatus() + "]");
		return buffer.toString();
	}

	/**
	 * get the remote job id
	 * 
	 */
	public String getJobID() {
		return jobID;
	}

	/**
	 * set the remote job id
	 * 
	 */
	public void setJobID(String aJobID) {
		this.jobID = aJobID;
	}

	/**
	 * add job data to request
	 * 
	 * @param aData
	 */
	public void addJobData(JobData aData) {
		// Keyed by name: adding data with a name already present replaces the earlier entry.
		this.getData().put(aData.getName(), aData);
	}

	/**
	 * is there job data for received name?
	 * 
	 * @param aName
	 *            data name
	 * @return it is/not
	 */
	public boolean hasJobData(String aName) {
		return this.getData().containsKey(aName);
	}

	/**
	 * find job data by name
	 * 
	 * @param aName
	 *            data name
	 * @return job data or null
	 */
	public JobData findJobDataByName(String aName) {
		return this.getData().get(aName);
	}

	/**
	 * get a list copy of data
	 */
	public List<JobData> getDataAsList() {
		// A new list: changing it does not change this body, but the JobData objects are shared.
		return new ArrayList<JobData>(this.getData().values());
	}

	/**
	 * get map of data
	 */
	public Map<String, JobData> getData() {
		// Created lazily so the map is never null, even after default construction; use getData
		// rather than the field.
		if (this.data == null)
			this.data = new HashMap<String, JobData>();
		return this.data;
	}

}
