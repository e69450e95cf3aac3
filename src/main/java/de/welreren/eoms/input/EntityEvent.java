package de.welreren.eoms.input;

import java.io.Serializable;

/**
 * The EOMS Entity Notification Event Object
 * 
 * @param <T>
 *          The entity type
 */
public class EntityEvent<T extends Entity> implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * the entity was created
	 */
	public static final int CREATED = 1 << 4;

	/**
	 * the entity data have been updated
	 */
	public static final int UPDATED = 2 << 4;

	/**
	 * the entity was deleted
	 */
	public static final int DELETED = 3 << 4;

	/**
	 * the event type
	 * 
	 * <p>
	 * one of the constants of this type
	 * </p>
	 */
	public final int event;

	/**
	 * the entity
	 */
	public final T entity;

	/**
	 * constructor
	 * 
	 * @param aEvent
	 *          the event type
	 * @param aEntity
	 *          the entity
	 */
	public EntityEvent( int aEvent, T aEntity )
	{
		super();
		// Both fields are final, so an event cannot be changed after it is built.
		event = aEvent;
		entity = aEntity;
	}
}
