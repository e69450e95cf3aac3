/*
 * Creates an FTPPushJobDataTransferDriver for each request and job data item. It gives the driver
 * the request's ID and the injected runtime as the source, the runtime and request located from
 * the request's target, and the factory's FTP host, port, user and password. Any exception while
 * wiring, including a request without a target, is returned inside an ErrorJobDataTransferDriver
 * instead of being thrown, so create always yields a driver unless an Error escapes.
 */
package de.welreren.eoms.input.service.request.submit.internal.data.push.ftp;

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

public class FTPPushTransferJobDataDriverFactory implements TransferJobDataDriverFactory {
	private static Log log = LogFactory.getLog("eoms.input.service.push-transfer-factory");

	private LocatorProvider locatorProvider;
	private TargetFactory<SubmitJobRequestBody, SubmitJobRequestServiceProtected> targetFactory;
	private RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> runtime;

	/**
	 * FTP settings shared by every driver this factory builds; they are set through the setters
	 * below and copied into each new driver.
	 */
	private String host;
	private int port;
	private String user;
	private String password;
	
	public FTPPushTransferJobDataDriverFactory() {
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

			FTPPushJobDataTransferDriver ftpDriver= new FTPPushJobDataTransferDriver();
			ftpDriver.setSourceRequest(aRequest.getID());
			ftpDriver.setSourceRuntime(runtime);
			ftpDriver.setJobData(aData);
			
			// Without a target, the exception skips the FTP settings below, and the caller gets an
			// error driver instead.
			if (aRequest.getTarget() != null) {
				EntityLocator targetLocator = locatorProvider.getObjectLocator(aRequest.getTarget().getID());
				RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> targetRuntime = targetFactory.getRuntimeByLocator(targetLocator);
				
				ftpDriver.setTargetRequest(targetLocator.entity);
				ftpDriver.setTargetRuntime(targetRuntime);
			} else
				throw new Exception("no target for request["+aRequest.getID()+"]");
			
			// Values are copied at creation time, so changing the factory's settings later affects
			// only drivers created afterwards.
			ftpDriver.setHost(host);
			ftpDriver.setPort(port);
			ftpDriver.setUser(user);
			ftpDriver.setPassword(password);
			
			driver= ftpDriver;
		} catch (Exception e) {
			// Failures from the locator provider or the target factory, or a NullPointerException
			// if either was not injected, land here too.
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

	// ftp
	public void setHost(String aHost) {
		host = aHost;
	}
	
	public void setPort(int aPort) {
		port = aPort;
	}
	
	public void setUser(String aUser) {
		user = aUser;
	}
	
	public void setPassword(String aPassword) {
		password = aPassword;
	}
	
	
}
