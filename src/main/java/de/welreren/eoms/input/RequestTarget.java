package de.welreren.eoms.input;

import java.util.Date;

/**
 * EOMS RequestTarget
 * 
 * <p>
 * binding of a request to its request at a target; the id is the locator string of the target
 * request
 * </p>
 * 
 */
public class RequestTarget extends Entity
{
	public static final long serialVersionUID = 1L;

	/**
	 * the creation time
	 */
	private Date created;

	/**
	 * the last updated time
	 */
	private Date updated;

	/**
	 * the expire time
	 */
	private Date expires;

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "id=[" + getID() + "] expires=[" + expires + "]";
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

	/**
	 * get the expires timestamp
	 * 
	 * @return the expires
	 */
	public Date getExpires()
	{
		return expires;
	}

	/**
	 * set the expires timestamp
	 * 
	 * @param aExpires
	 *          the expires to set
	 */
	public void setExpires( Date aExpires )
	{
		expires = aExpires;
	}
}
