package de.welreren.eoms.input;

import java.io.Serializable;

/**
 * EOMS Entity Locator
 * 
 * <p>
 * examples:
 * <ul>
 * <li>local object [:entity]</li>
 * <li>remote entity [service:entity]</li>
 * </ul>
 * </p>
 * 
 */
public class EntityLocator implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * the service, may be null for local locator
	 */
	public final String service;

	/**
	 * the entity
	 */
	public final String entity;

	/**
	 * constructor
	 * 
	 * @param aEntity
	 *          the entity locator
	 * @param aService
	 *          the service
	 */
	public EntityLocator( String aEntity, String aService )
	{
		super();
		if ( aEntity == null )
			throw new IllegalArgumentException( "entity is null" );
		// Banning ':', '[' and ']' keeps toString output readable by valueOf. The entity is not
		// checked, and it may contain ':'.
		if ( aService != null )
		{
			if ( aService.indexOf( ":" ) != -1 )
				throw new IllegalArgumentException( "service must not contain ':' [" + aService + "]" );
			if ( ( aService.indexOf( "[" ) != -1 ) || ( aService.indexOf( "]" ) != -1 ) )
				throw new IllegalArgumentException( "service must not contain '[' or ']' [" + aService + "]" );
		}

		entity = aEntity;
		service = aService;
	}

	/**
	 * @return true if this locator targets an entity on the local EOMS service
	 */
	public boolean isLocalLocator()
	{
		return ( service == null );
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// An empty service string prints as "[:entity]" and is read back by valueOf with a null
		// service.
		if ( service == null )
			return "[:" + entity + "]";
		else
			return "[" + service + ":" + entity + "]";
	}

	/**
	 * Object Factory method
	 * 
	 * <p>
	 * string must be compliant with content produced with {@link #toString()}
	 * </p>
	 * 
	 * @param aString
	 *          string to interpret into an EntityLocator instance
	 * @return the new EntityLocator instance
	 */
	public static EntityLocator valueOf( String aString )
	{
		if ( aString == null )
			throw new IllegalArgumentException( "no argument" );
		// The string must start with '[', end with ']', and have a ':' with at least one character
		// between it and the closing ']'.
		if ( ( aString.indexOf( "[" ) != 0 ) || ( aString.lastIndexOf( "]" ) != ( aString.length() - 1 ) )
				|| ( aString.indexOf( ":" ) < 0 ) || ( ( aString.indexOf( ":" ) + 1 ) >= ( aString.length() - 1 ) ) )
			throw new IllegalArgumentException( "invalid argument [" + aString + "]" );

		// The string is split at the first ':'. For example, "[svc:a:b]" gives service "svc" and
		// entity "a:b".
		String entity = aString.substring( aString.indexOf( ":" ) + 1, aString.length() - 1 );
		// A ':' at index 1 means there is no service text, so "[:e1]" becomes a local locator.
		if ( aString.indexOf( ":" ) > 1 )
			return new EntityLocator( entity, aString.substring( 1, aString.indexOf( ":" ) ) );
		else
			return new EntityLocator( entity, null );
	}
}
