package de.welreren.eoms.input;

import java.io.Serializable;

/**
 * EOMS Entity
 * 
 */
public class Entity implements Serializable
{
	/**
	 * The id is shared by Request and TargetDescriptor; Request.toString returns only this value.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The id
	 */
	private String id;

	/**
	 * get the id
	 * 
	 * @return the id
	 */
	public String getID()
	{
		return id;
	}

	/**
	 * set the id, set only at creation time
	 * 
	 * @param aID
	 *          the id
	 */
	public void setID( String aID )
	{
		// No check is made here, so callers must keep the once-only rule from the javadoc.
		id = aID;
	}
}
