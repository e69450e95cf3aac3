/*
 * Builds EntityLocator objects, either from an object ID plus an optional target descriptor or by
 * parsing a locator string; start and stop only log.
 */
package de.welreren.eoms.input.service;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.TargetDescriptor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocatorProviderImpl implements LocatorProvider {

	private static Log log = LogFactory.getLog("eoms.input.service.locator-provider");
	
	public void start() throws Exception {
		log.info("started");
	}
	
	public void stop() {
		log.info("stopped");
	}

	@Override
	public EntityLocator getObjectLocator(String aObjectID, TargetDescriptor aDescriptor) {
		// A null descriptor gives a locator with a null target ID instead of failing.
		return new EntityLocator(aObjectID, aDescriptor == null ? null : aDescriptor.getID());
	}
	
	@Override
	public EntityLocator getObjectLocator(String aLocatorString) {
		// All parsing of the string is left to EntityLocator.valueOf.
		return EntityLocator.valueOf(aLocatorString);
	}
}
