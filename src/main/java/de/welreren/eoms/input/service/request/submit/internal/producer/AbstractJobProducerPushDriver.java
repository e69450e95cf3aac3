/*
 * Holds the state that a push driver needs to transfer one job data item: request ID, job data,
 * the protected submit service and the home directory service. A factory fills these through the
 * setters before transfer runs. interrupt() only raises a flag that the transfer loop of a
 * subclass checks. Subclasses supply their own logger.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.service.request.RequestHomeDirService;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceProtected;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriver;

import org.apache.commons.logging.Log;

public abstract class AbstractJobProducerPushDriver implements TransferJobDataDriver {
	/**
	 * 64 KiB, used by subclasses as the copy buffer size.
	 */
	protected static final int K_64 = 64 * 1024;
	protected String request;
	protected JobData data;
	protected SubmitJobRequestServiceProtected service;
	protected RequestHomeDirService homeDirService;
	/**
	 * Volatile so that a flag set by interrupt() from another thread is seen by the thread running
	 * the transfer.
	 */
	protected volatile boolean interrupted;

	public AbstractJobProducerPushDriver() {
		super();
	}

	protected abstract Log log();
	
	public void setRequest(String aRequest) {
		this.request = aRequest;
	}

	public void setJobData(JobData aData) {
		this.data = aData;
	}

	public void setService(SubmitJobRequestServiceProtected aService) {
		this.service = aService;
	}

	public void interrupt() {
		this.interrupted = true;
	}

	public void setHomeDirService(RequestHomeDirService aHomeDirService) {
		this.homeDirService = aHomeDirService;
	}
}
