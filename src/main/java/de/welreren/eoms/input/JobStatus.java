package de.welreren.eoms.input;

import java.io.Serializable;

/**
 * Job status of the receiving BPEL-process
 */
public class JobStatus implements Serializable
{
	public static final long serialVersionUID = 1L;

	/**
	 * the status code
	 */
	private JobStatusCode code = JobStatusCode.UNKNOWN;

	/**
	 * details
	 */
	private String details;


	/**
	 * @return the code
	 */
	public JobStatusCode getCode()
	{
		return this.code;
	}


	/**
	 * @param aCode the code to set
	 */
	public void setCode( JobStatusCode aCode )
	{
		this.code = aCode;
	}


	/**
	 * @return the details
	 */
	public String getDetails()
	{
		return this.details;
	}


	/**
	 * @param aDetails the details to set
	 */
	public void setDetails( String aDetails )
	{
		this.details = aDetails;
	}


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "job-status-code[" + this.code + "] details[" + this.details + "]";
	}

	/**
	 * @return <i>true</i> if this status is a final one and will no more be changed (e.g. ERROR, UNKNOWN)
	 */
	public boolean isFinal()
	{
		// WAITING and PROCESSING are the only open codes. Any code later added to the enum also
		// returns false through the default branch.
		switch ( this.code )
		{
		case ERROR:
		case COMPLETE:
		case UNKNOWN:
			return true;
		case WAITING:
		case PROCESSING:
		default:
			return false;
		}
	}
}
