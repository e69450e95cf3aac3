package de.welreren.eoms.input;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EOMS Request
 * 
 * <p>
 * final state is TERMINATED
 * </p>
 * 
 * @param <T>
 *          the framed body type
 */
public class Request<T extends RequestBody> extends Entity
{

	public static final long serialVersionUID = 1L;

	/**
	 * the request user name
	 */
	private String user;

	/**
	 * the request target descriptor
	 */
	private RequestTarget target;
	
	/**
	 * the status
	 */
	private RequestStatus status;

	/**
	 * the expire time
	 */
	private Date expires;

	/**
	 * the creation time
	 */
	private Date created;

	/**
	 * the last updated time
	 */
	private Date updated;

	/**
	 * the termination time
	 */
	private Date terminated;

	/**
	 * the request body
	 */
	private T body;

	/**
	 * last (newest) messages
	 */
	private List<String> messages;

	/**
	 * the request properties
	 */
	private Map<String, String> properties;


	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// This returns only the id from Entity, so it is null before setID.
		return getID();
	}


	/**
	 * get the request target properties
	 * 
	 * @return the target
	 */
	public RequestTarget getTarget()
	{
		return target;
	}


	/**
	 * set the request target
	 * 
	 * @param aTarget
	 *          the target to set
	 */
	public void setTarget( RequestTarget aTarget )
	{
		target = aTarget;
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
	 * get the termination timestamp
	 * 
	 * @return the terminated
	 */
	public Date getTerminated()
	{
		return terminated;
	}


	/**
	 * set the termination timestamp
	 * 
	 * @param aTerminated
	 *          the terminated to set
	 */
	public void setTerminated( Date aTerminated )
	{
		terminated = aTerminated;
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
	 * increment the expires timestamp
	 * 
	 * <p>
	 * Set the expires timestamp to the current time plus aTime milliseconds
	 * </p>
	 * 
	 * @param aTime
	 *          milliseconds to increment
	 */
	public void incrementExpires( long aTime )
	{
		// The time is counted from now, not from the current expires value. For example, aTime
		// 60000 sets expiry one minute after the call, even if expires was later. A negative aTime
		// gives a time in the past.
		expires = new Date( System.currentTimeMillis() + aTime );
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


	/**
	 * get the status
	 * 
	 * @return the status
	 */
	public RequestStatus getStatus()
	{
		// This is null until set. It is separate from the body status, which is computed from the
		// body.
		return status;
	}


	/**
	 * set the status
	 * 
	 * @param aStatus
	 *          the status to set
	 */
	public void setStatus( RequestStatus aStatus )
	{
		status = aStatus;
	}


	/**
	 * add a message
	 * 
	 * <p>
	 * the oldest messages are dropped so that only the newest ones are kept
	 * </p>
	 * 
	 * @param aMessage
	 *          the message to add
	 */
	public void addMessage( String aMessage )
	{
		List<String> list = getMessages();
		// The check runs before the add, so the list keeps at most 11 entries. With 11 entries,
		// one is dropped and the new one makes 11 again.
		while ( list.size() > 10 )
			list.remove( 0 );
		list.add( aMessage );
		setMessages( list );
	}


	/**
	 * get the messages
	 * 
	 * @return the message
	 */
	public List<String> getMessages()
	{
		// The list is created lazily and returned live, so callers can change the stored messages
		// directly.
		if ( messages == null )
			messages = new ArrayList<String>();
		return messages;
	}


	/**
	 * set the messages
	 * 
	 * @param aMessages
	 *          the messages to set
	 */
	public void setMessages( List<String> aMessages )
	{
		messages = aMessages;
	}


	/**
	 * get the request body
	 * 
	 * @return the body
	 */
	public T getBody()
	{
		return body;
	}


	/**
	 * set the request body
	 * 
	 * @param aBody
	 *          the body to set
	 */
	public void setBody( T aBody )
	{
		body = aBody;
	}


	/**
	 * get the properties <i>(read-write)</i>
	 * 
	 * @return the properties
	 */
	public Map<String, String> getProperties()
	{
		// The map is created lazily and returned live, so writes to it are kept in the request.
		if ( properties == null )
			properties = new HashMap<String, String>();
		return properties;
	}


	/**
	 * set the request properties
	 * 
	 * @param aProperties
	 *          the properties to set
	 */
	public void setProperties( Map<String, String> aProperties )
	{
		properties = aProperties;
	}


	/**
	 * get the request user name
	 * 
	 * @return the user name
	 */
	public String getUser()
	{
		return user;
	}


	/**
	 * set the request user name
	 * 
	 * @param aUser the user name
	 */
	public void setUser( String aUser )
	{
		user = aUser;
	}
}
