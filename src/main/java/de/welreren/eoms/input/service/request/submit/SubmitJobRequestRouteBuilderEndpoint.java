/*
 * Defines a Camel route that reads each message from the in-memory seda queue
 * eoms.input.request.submit and hands it to the onEntityEvent method of the
 * consumerTransferService bean. Camel calls configure when the builder is added to a context, and
 * the info line records that the route was registered.
 */
package de.welreren.eoms.input.service.request.submit;

import org.apache.camel.builder.RouteBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SubmitJobRequestRouteBuilderEndpoint extends RouteBuilder implements ApplicationContextAware {
	private static Log log = LogFactory.getLog("eoms.input.service.submit-job-request-route-builder-endpoint");

	private ApplicationContext ctx;

	public void configure() throws Exception {
		// message queue - router to the consumer transfer service
		from("seda:eoms.input.request.submit").
			multicast().
				to("bean:consumerTransferService?method=onEntityEvent");

		log.info("configured");
	}

	/**
	 * Spring calls this when the bean is created in an application context; the context is only
	 * kept in ctx.
	 */
	public void setApplicationContext(ApplicationContext aCTX) throws BeansException {
		ctx = aCTX;
	}
}
