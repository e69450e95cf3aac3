package de.welreren.eoms.input;

/**
 * the EntityLocator Provider
 * 
 */
public interface LocatorProvider
{
	/**
	 * get a locator for the given entity
	 * 
	 * @param aEntityID
	 *          the entity id
	 * @param aTargetDescriptor
	 *          the target descriptor
	 * @return an entity locator
	 */
	public EntityLocator getObjectLocator( String aEntityID, TargetDescriptor aTargetDescriptor );
	
	/**
	 * get a locator for the given entity (local)
	 * 
	 * @param aEntityID
	 *          the entity id
	 * @return an entity locator
	 */
	public EntityLocator getObjectLocator( String aEntityID );
}
