package de.welreren.eoms.input;

/**
 * EOMS TargetDescriptorStatus
 * 
 */
public enum TargetDescriptorStatus
{
	/**
	 * The TargetDescriptor is ONLINE
	 */
	ONLINE, 
	
	/**
	 * The TargetDescriptor is OFFLINE (e.g. if it is on maintenance)
	 */
	OFFLINE;
	
	/**
	 * @return <i>true</i> if the status is online
	 */
	public boolean isOnline()
	{
		// This is true only for ONLINE, so OFFLINE returns false.
		return ONLINE.equals( this );
	}
}
