/*
 * Defines a Camel route that reads target descriptor events from the in-memory SEDA queue
 * "eoms.input.target-descriptor". It multicasts each message to the onEntityEvent method of two
 * beans looked up by name, targetContextService and targetSelector, so both receive every
 * descriptor change.
 */
package de.welreren.eoms.input.service.target;

import org.apache.camel.builder.RouteBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TargetDescriptorRouteBuilder extends RouteBuilder implements ApplicationContextAware {
	private static Log log = LogFactory.getLog("eoms.input.service.target-descriptor-route-builder");
	private ApplicationContext ctx;
	
	public void configure() throws Exception {
		
		from("seda:eoms.input.target-descriptor")
		   .multicast()
		   .to(
				"bean:targetContextService?method=onEntityEvent",
				"bean:targetSelector?method=onEntityEvent"
		   );
	
		log.info("configured");
	}
	
	public void setApplicationContext(ApplicationContext aCTX) throws BeansException {
		
		this.ctx = aCTX;
	}
}
