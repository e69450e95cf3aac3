/*
 * Hands out JobProducer instances wired to the injected service and transfer driver factory;
 * start() and stop() only log.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer;

import de.welreren.eoms.input.SubmitJobRequestService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriverFactory;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobProducerFactory {
	private static Log log = LogFactory.getLog("eoms.input.service.job-producer-factory");

	private SubmitJobRequestService service;
	private TransferJobDataDriverFactory factory;

	public JobProducerFactory() {
		super();
	}

	public void start() throws Exception {
		log.info("started");
	}

	public void stop() {
		log.info("stopped");
	}

	/**
	 * Each call creates a new request through the JobProducer constructor, so setService and
	 * setTransferDriverFactory must have been called first.
	 */
	public JobProducer getProducer(Map<String,String> aProperties) throws EOMSInputException {
		return new JobProducer(aProperties,this.service,this.factory);
	}
	public void setTransferDriverFactory(TransferJobDataDriverFactory aFactory) {
		this.factory=aFactory;
	}
	public void setService (SubmitJobRequestService aService) {
		this.service=aService;
	}
	
}
