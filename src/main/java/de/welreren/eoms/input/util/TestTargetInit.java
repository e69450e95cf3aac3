/*
 * Resets the target descriptor registry to one descriptor of type test in group test, carrying
 * only fixed name, protract and home entries and no address or login. start() first removes every
 * descriptor the service returns, then adds the new one. When the selector is a
 * TargetSelectorImpl, start() also hands it a CREATED event; stop() only logs.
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

public class TestTargetInit {
	private static Log log = LogFactory.getLog("eoms.input.util.target-init");

	private TargetDescriptorService service;
	private TargetSelector selector;

	public void start() throws Exception {
		// Clearing first means repeated starts do not stack up test descriptors.
		for (TargetDescriptor t : service.getAll()) {
			service.remove(t.getID());
		}

		TargetDescriptor d;

		d = new TargetDescriptor();
		d.setGroup("test");
		TargetDescriptorURIBuilder builder = new TargetDescriptorURIBuilder("test", "tst-1");
		builder.add("name", "test-name-1").add("protract", "10000").add("home", "tst-1");
		d.setURI(builder.toURI());
		service.add(d);
		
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

}
