package de.welreren.eoms.input;

/**
 * The EOMS Entity Notification Event Handler
 * 
 * @param <T>
 *          The entity-event type
 */
public interface EntityEventHandler<T extends EntityEvent>
{
	/**
	 * entity change event
	 * 
	 * this method will be called whenever an event occurs
	 * 
	 * @param aEntityEvent
	 *          the entity event
	 */
	public void onEntityEvent( T aEntityEvent );
}
