package de.welreren.eoms.input;

import java.util.List;

/**
 * SubmitJob RequestBody
 */
public class SubmitJobRequestBody extends TransferRequestBody
{
	private static final long serialVersionUID = 1L;


	/**
	 * get the first non-transferred jobdata entry
	 * 
	 * @param aJobData
	 *          the jobdata list
	 * @return the first non-transferred jobdata entry, null if all are transferred
	 */
	private JobData getFirstNonTransferredJobData( List<JobData> aJobData )
	{
		for ( JobData entry : aJobData )
		{
			// Only TRANSFERRED counts as done here. Unlike in JobDataRequestBody, RECEIVED still
			// counts as pending.
			if ( !JobDataStatus.TRANSFERRED.equals( entry.getStatus() ) )
			{
				return entry;
			}
		}
		return null;
	}


	/**
	 * @see de.welreren.eoms.input.RequestBody#getDetailedStatus()
	 */
	@Override
	public RequestBodyStatusDetailed getDetailedStatus()
	{
		List<JobData> data = getDataAsList();
		if ( data.size() == 0 )
			return new RequestBodyStatusDetailed( RequestBodyStatus.NEW, "no jobdata" );

		JobData entry = getFirstNonTransferredJobData( data );
		if ( entry == null )
			return new RequestBodyStatusDetailed( RequestBodyStatus.READY, "all transfers complete" );

		// The first pending entry in list order decides the result. For example, [TRANSFERRED,
		// RECEIVED, CANCELLED] gives PROCESSING, because RECEIVED comes before CANCELLED.
		return JobDataStatus.CANCELLED.equals( entry.getStatus() ) ? new RequestBodyStatusDetailed(
				RequestBodyStatus.ERROR, entry.getProperties().get( JobData.MESSAGE_KEY ) ) : new RequestBodyStatusDetailed(
				RequestBodyStatus.PROCESSING, entry.getProperties().get( JobData.MESSAGE_KEY ) );
	}
}
