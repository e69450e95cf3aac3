/*
 * Derives the body's detailed status from the job data list inherited from TransferRequestBody; an
 * empty list maps to NEW.
 */
package de.welreren.eoms.input;

import java.util.List;

/**
 * JobDataRequestBody
 * 
 */
public class JobDataRequestBody extends TransferRequestBody
{
	private static final long serialVersionUID = 1L;


	/**
	 * @see de.welreren.eoms.input.RequestBody#getDetailedStatus()
	 */
	@Override
	public RequestBodyStatusDetailed getDetailedStatus()
	{
		List<JobData> data = getDataAsList();
		if ( data.size() == 0 )
			return new RequestBodyStatusDetailed( RequestBodyStatus.NEW, "no jobdata" );

		// The first entry that is neither RECEIVED nor TRANSFERRED decides the result, so
		// [TRANSFERRED, CANCELLED, NEW] yields ERROR with the cancelled entry's message.
		for ( JobData dataEntry : data )
		{
			switch ( dataEntry.getStatus() )
			{
			case RECEIVED:
			case TRANSFERRED:
				continue;
			case CANCELLED:
				return new RequestBodyStatusDetailed( RequestBodyStatus.ERROR, dataEntry.getProperties().get(
						JobData.MESSAGE_KEY ) );
			default:
				return new RequestBodyStatusDetailed( RequestBodyStatus.PROCESSING, dataEntry.getProperties().get(
						JobData.MESSAGE_KEY ) );
			}
		}


		// Reached only when every entry is RECEIVED or TRANSFERRED.
		return new RequestBodyStatusDetailed( RequestBodyStatus.READY, "all transfers complete" );
	}

}
