package de.welreren.eoms.input;

/**
 * JobStatusRequest
 */
public class JobStatusRequestBody extends RequestBody
{
	private static final long serialVersionUID = 1L;

	/**
	 * the jobID
	 */
	private String jobID;

	/**
	 * The job status
	 */
	private JobStatus jobStatus;


	/**
	 * @see de.welreren.eoms.input.RequestBody#getDetailedStatus()
	 */
	@Override
	public RequestBodyStatusDetailed getDetailedStatus()
	{
		// The result is always READY with an empty detail, whatever jobID and jobStatus hold.
		return new RequestBodyStatusDetailed( RequestBodyStatus.READY, "" );
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A missing status prints as "null"; otherwise JobStatus.toString supplies the code and
		// details.
		return "jobid[" + this.jobID + "] jobstatus[" + this.jobStatus + "]";
	}


	/**
	 * @return the jobID
	 */
	public String getJobID()
	{
		return this.jobID;
	}


	/**
	 * @param aJobID the jobID to set
	 */
	public void setJobID( String aJobID )
	{
		this.jobID = aJobID;
	}


	/**
	 * @return the jobStatus
	 */
	public JobStatus getJobStatus()
	{
		return this.jobStatus;
	}


	/**
	 * @param aJobStatus the jobStatus to set
	 */
	public void setJobStatus( JobStatus aJobStatus )
	{
		this.jobStatus = aJobStatus;
	}

}
