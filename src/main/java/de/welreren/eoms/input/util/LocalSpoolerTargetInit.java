/*
 * Resets the target descriptor registry to a single spooler target that also names a spooler home
 * directory. start() removes every descriptor the TargetDescriptorService returns, so repeated
 * starts do not add a second copy. It then builds one descriptor in group spooler whose URI holds
 * fixed name, protract and home entries, the configured HTTP host, port and login, and
 * spoolerHome. Finally it adds the descriptor and passes a CREATED event to the selector. The
 * setters configure the fields before start() reads them.
 */
package de.welreren.eoms.input.util;

import de.welreren.eoms.input.EntityEvent;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorService;
import de.welreren.eoms.input.TargetDescriptorURIBuilder;
import de.welreren.eoms.input.TargetSelector;
import de.welreren.eoms.input.service.target.TargetSelectorImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalSpoolerTargetInit {
	private static Log log = LogFactory.getLog("eoms.input.util.target-init");

	private TargetDescriptorService service;
	private TargetSelector selector;
	// the spooler target's address and logins, set from the service's properties
	private String host = "spooler-host.example";
	private String port = "62616";
	private String user = "oms";
	private String password = "PASSWORD";
	/**
	 * This default is used unless setSpoolerHome is called, and it is passed into the URI
	 * unchanged.
	 */
	private String spoolerHome = "D:\\eclipse_35\\spooler_3_6\\spooler.runtime\\input\\remote";

	public void start() throws Exception {
		for (TargetDescriptor t : service.getAll()) {
			service.remove(t.getID());
		}
		TargetDescriptor d;
		// spooler-1
		d = new TargetDescriptor();
		d.setGroup("spooler");
		TargetDescriptorURIBuilder uriBuilder = new TargetDescriptorURIBuilder("spooler", "spooler-1");
		uriBuilder.add("name", "spooler-1-name").add("protract", "10000").add("home", "spooler-1");
		uriBuilder.add("protocol", "http").add("host", host).add("port", port);
		uriBuilder.add("user", user).add("password", password);
		uriBuilder.add("spoolerHome", spoolerHome);
		d.setURI(uriBuilder.toURI());
		service.add(d);
		// The event is sent only to a TargetSelectorImpl; a selector of another type, or a null
		// selector, gets nothing.
		if (selector instanceof TargetSelectorImpl) {
			((TargetSelectorImpl)selector).onEntityEvent(new EntityEvent<TargetDescriptor>(EntityEvent.CREATED, d));
		}
		log.info("started");
	}

	public void stop() {
		log.info("stopped");
	}

	public void setService(TargetDescriptorService aService) {
		service = aService;
	}

	public void setSelector(TargetSelector aSelector) {
		selector = aSelector;
	}

	public void setHost(String aHost) {
		host = aHost;
	}

	public void setPort(String aPort) {
		port = aPort;
	}

	public void setUser(String aUser) {
		user = aUser;
	}

	public void setPassword(String aPassword) {
		password = aPassword;
	}

	public void setSpoolerHome(String aSpoolerHome) {
		spoolerHome = aSpoolerHome;
	}

}
