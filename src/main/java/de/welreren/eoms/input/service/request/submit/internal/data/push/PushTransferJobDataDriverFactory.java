/*
 * Creates a PushJobDataTransferDriver for each request and job data item. It wires the request's
 * ID and the injected runtime as the source, and the runtime and request found from the request's
 * target as the destination. start and stop only log. When wiring fails for any reason, including
 * a request without a target, the caller receives an ErrorJobDataTransferDriver holding the
 * exception, so create itself never throws an Exception.
 */
package de.welreren.eoms.input.service.request.submit.internal.data.push;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestRuntime;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.TargetFactory;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceProtected;
import de.welreren.eoms.input.service.request.submit.internal.data.AbstractJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.ErrorJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriverFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PushTransferJobDataDriverFactory implements
			TransferJobDataDriverFactory {
	private static Log log = LogFactory.getLog("eoms.input.service.push-transfer-factory");


	private LocatorProvider locatorProvider;
	private TargetFactory<SubmitJobRequestBody, SubmitJobRequestServiceProtected> targetFactory;
	/**
	 * Source runtime handed to every driver this factory creates.
	 */
	private RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> runtime;
	
	public PushTransferJobDataDriverFactory() {
	}

	public void start() throws Exception {
		log.info("started");
	}

	public void stop() {
		log.info("stopped");	
	}

	@Override
	public TransferJobDataDriver create(
			Request<SubmitJobRequestBody> aRequest,
			JobData aData) {
		AbstractJobDataTransferDriver driver;
		try {		

			driver = new PushJobDataTransferDriver();
			driver.setSourceRequest(aRequest.getID());
			driver.setSourceRuntime(runtime);
			driver.setJobData(aData);
			
			// The target ID is mapped to a locator, and the locator to the runtime that owns the
			// target request; if locatorProvider or targetFactory was never injected, the
			// resulting NullPointerException is caught below and becomes an error driver.
			if (aRequest.getTarget() != null) {
				EntityLocator targetLocator = locatorProvider.getObjectLocator(aRequest.getTarget().getID());
				RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> targetRuntime = targetFactory.getRuntimeByLocator(targetLocator);
				
				driver.setTargetRequest(targetLocator.entity);
				driver.setTargetRuntime(targetRuntime);
			} else
				throw new Exception("no target for request["+aRequest.getID()+"]");
			
		} catch (Exception e) {
			driver = new ErrorJobDataTransferDriver(e);
		}

		return driver;
	}

	// inject
	public void setLocatorProvider(LocatorProvider aLocatorProvider) {
		locatorProvider = aLocatorProvider;
	}	

	// inject
	public void setTargetFactory(
			TargetFactory<SubmitJobRequestBody, SubmitJobRequestServiceProtected> aTargetFactory) {
		targetFactory = aTargetFactory;
	}

	// inject
	public void setRuntime(
			RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> aRuntime) {
		runtime = aRuntime;
	}	
		
}
