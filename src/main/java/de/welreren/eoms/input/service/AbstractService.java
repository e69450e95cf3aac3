/*
 * Base class for services that publish entity changes as messages through a Camel
 * ProducerTemplate. Subclasses supply the logger through log(), and the start and stop hooks only
 * write to it. The fireCreated, fireUpdated and fireDeleted helpers wrap an entity in an
 * EntityEvent and pass it to fireEvent, which does the sending.
 */
package de.welreren.eoms.input.service;

import de.welreren.eoms.input.Entity;
import de.welreren.eoms.input.EntityEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.ProducerTemplate;
import org.apache.commons.logging.Log;

public abstract class AbstractService<T extends Entity> {

	/**
	 * Injected through setCamelTemplate; it must be set before any fire call, or the send fails
	 * inside fireEvent's catch and is only logged.
	 */
	protected ProducerTemplate camelTemplate;

	protected abstract Log log();

	public void start() throws Exception {
		log().info("started");
	}
	
	public void stop() {
		log().info("stopped");
	}
	
	public void setCamelTemplate(ProducerTemplate aCamelTemplate) {
		this.camelTemplate = aCamelTemplate;
	}
	
	/**
	 * Created, updated and deleted use the distinct event codes EntityEvent.CREATED, UPDATED and
	 * DELETED, sent in the "event" header.
	 */
	protected void fireCreated(T aEntry) {
		this.fireEvent(new EntityEvent<T>(EntityEvent.CREATED, aEntry));
	}
	
	protected void fireUpdated(T aEntry) {
		this.fireEvent(new EntityEvent<T>(EntityEvent.UPDATED, aEntry));
	}
	
	protected void fireDeleted(T aEntry) {
		this.fireEvent(new EntityEvent<T>(EntityEvent.DELETED, aEntry));
	}

	/**
	 * Sends the whole event as the message body to the template's default endpoint. The entity ID
	 * goes in the "entity" header and the event code in "event". Every failure, including a
	 * missing template, is logged and swallowed, so callers never see a delivery error.
	 */
	protected void fireEvent(EntityEvent<T> aEvent) {
		try {
			Map<String, Object> header = new HashMap<String, Object>();
			header.put("entity", aEvent.entity.getID());
			header.put("event", aEvent.event);
			this.camelTemplate.sendBodyAndHeaders(aEvent, header);
		} catch (Throwable t) {
			this.log().error("can not fire event", t);
		}
	}
}
