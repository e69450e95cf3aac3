package de.welreren.eoms.input;

import java.util.Date;

/**
 * EOMS TargetDescriptor
 * 
 * <p>
 * descriptor for allocating target locators
 * </p>
 * 
 */
public class TargetDescriptor extends Entity
{
	public static final long serialVersionUID = 1L;

	/**
	 * The proxy of a RequestService (URI)
	 */
	private TargetDescriptorURI uri;

	/**
	 * the target status
	 */
	private TargetDescriptorStatus status;

	/**
	 * the group name of the target
	 */
	private String group;

	/**
	 * the creation time
	 */
	private Date created;

	/**
	 * the last updated time
	 */
	private Date updated;

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// The id comes from Entity. Any field not yet set prints as "null".
		return "id=[" + getID() + "] uri=[" + uri + "] status=[" + status + "] group=[" + group + "]";
	}

	/**
	 * get the target descriptor URI
	 * 
	 * @return the URI
	 */
	public TargetDescriptorURI getURI()
	{
		// The uri, status and group are all null on a new instance until their setters run.
		return uri;
	}

	/**
	 * set the target descriptot URI
	 * 
	 * @param aURI
	 *          the URI to set
	 */
	public void setURI( TargetDescriptorURI aURI )
	{
		uri = aURI;
	}

	/**
	 * get the status
	 * 
	 * @return the status
	 */
	public TargetDescriptorStatus getStatus()
	{
		// This may be null, so check for null before calling isOnline on the result.
		return status;
	}

	/**
	 * set the status
	 * 
	 * @param aStatus
	 *          the status to set
	 */
	public void setStatus( TargetDescriptorStatus aStatus )
	{
		status = aStatus;
	}

	/**
	 * get the group name
	 * 
	 * @return the group name
	 */
	public String getGroup()
	{
		return group;
	}

	/**
	 * set the group name
	 * 
	 * @param aGroup
	 *          the group name to set
	 */
	public void setGroup( String aGroup )
	{
		// Group is matched by TargetDescriptorService.getByGroup, and it may be null.
		group = aGroup;
	}

	/**
	 * get the created timestamp
	 * 
	 * @return the created
	 */
	public Date getCreated()
	{
		return created;
	}

	/**
	 * set the created timestamp
	 * 
	 * @param aCreated
	 *          the created to set
	 */
	public void setCreated( Date aCreated )
	{
		// The created and updated times are only held here. Nothing in this class sets them.
		created = aCreated;
	}

	/**
	 * get the updates timestamp
	 * 
	 * @return the updated
	 */
	public Date getUpdated()
	{
		return updated;
	}

	/**
	 * set the updated timestamp
	 * 
	 * @param aUpdated
	 *          the updated to set
	 */
	public void setUpdated( Date aUpdated )
	{
		updated = aUpdated;
	}
}
