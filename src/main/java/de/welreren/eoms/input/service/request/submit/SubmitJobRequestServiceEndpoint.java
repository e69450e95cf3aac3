/*
 * Keeps submit-job requests locally: it creates a request with a new ID and a home directory, adds
 * named job data entries to it, and changes their status. Each mutator builds or loads the
 * request, changes it in memory, stores it through the inherited requestDAO, and only then fires
 * an event, so listeners see the stored state. The methods are synchronized on the instance, so
 * calls on one service object run one at a time.
 */
package de.welreren.eoms.input.service.request.submit;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestServiceEndpoint;

import java.net.URI;
import java.util.Date;
import java.util.Map;

public abstract class SubmitJobRequestServiceEndpoint extends RequestServiceEndpoint<SubmitJobRequestBody>
		implements SubmitJobRequestServiceProtected{

	/**
	 * Supplies the ID for each new request.
	 */
	protected SystemService systemService;
	protected LocatorProvider locatorProvider;

	/**
	 * Builds an ACTIVE request owned by the current user, with its expiry extended by
	 * protractTime. The home directory is created before the insert, so a failing directory
	 * creation leaves no stored request.
	 */
	@Override
	public synchronized Request<SubmitJobRequestBody> createRequest(Map<String, String> aProperties) throws EOMSInputException {
		try {
			Request<SubmitJobRequestBody> request = new Request<SubmitJobRequestBody>();
			request.setID(systemService.getNextID());
			request.setUser(this.getCurrentUserName());
			request.setStatus(RequestStatus.ACTIVE);
			request.setCreated(new Date());
			request.incrementExpires(protractTime);
			request.setProperties(aProperties);
			request.setBody(new SubmitJobRequestBody());

			homeDirService.create(request.getUser(),request.getID());

			requestDAO.insert(request);

			log().info("request created: " + request);

			fireCreated(request);

			return request;
		}
		catch(EOMSInputException e) {
			// Checked service errors pass through unchanged; anything else is wrapped below with a
			// fixed message and the cause.
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException("can not create request",t);
		}
	}

	/**
	 * Rejects a missing URI, an empty name, or a name already in the body, so names stay unique
	 * within one request; a new entry always starts as NEW.
	 */
	@Override
	public synchronized Request<SubmitJobRequestBody> addJobData(String aRequestID, URI aURI, String aName) throws EOMSInputException {
		try {
			if(aURI == null) throw new IllegalArgumentException("no URI");
			if(aName == null || aName.length() == 0) throw new IllegalArgumentException("no name");

			Request<SubmitJobRequestBody> request = requestDAO.selectByID(aRequestID);

			// Runs before any change, so a request it rejects is left untouched.
			checkBeforeUpdate(request,aRequestID);

			if(request.getBody().hasJobData(aName))
				throw new EOMSInputException("double jobData["+aName+"]");

			JobData data = JobData.createNew(aName,aURI,JobDataStatus.NEW);
			request.getBody().addJobData(data);
			request.setUpdated(new Date());

			requestDAO.update(request);

			log().info("job-data["+data.getName()+"] status["+data.getStatus()+"] added to request["+
					request.getID()+"]");

			fireUpdated(request);

			return request;
		}
		catch(EOMSInputException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException(t.getMessage(),t);
		}
	}

	/**
	 * Sets the named entry's status, records aMessage under JobData.MESSAGE_KEY only when it is
	 * non-null, and extends the expiry by protractTime, so status reports keep an active request
	 * alive; an unknown name throws.
	 */
	@Override
	public synchronized Request<SubmitJobRequestBody> setJobDataStatus(String aRequestID, String aName, JobDataStatus aStatus, String aMessage) throws EOMSInputException
	{
		try {
			if(aName == null || aName.length() == 0) throw new IllegalArgumentException("no name");

			Request<SubmitJobRequestBody> request = getByID(aRequestID);

			checkBeforeUpdate(request,aRequestID);

			JobData data = request.getBody().findJobDataByName(aName);

			if(data == null)
				throw new EOMSInputException("no jobData for name ["+aName+"]");

			data.setStatus(aStatus);
			if(aMessage != null) data.addProperty(JobData.MESSAGE_KEY,aMessage);
			request.incrementExpires(protractTime);
			request.setUpdated(new Date());

			// Loading, changing and storing run under the instance lock, so concurrent updates of
			// one request's entries are not lost.
			synchronized (this) {
				requestDAO.update(request);

				log().info("job-data["+data.getName()+"] status["+data.getStatus()+"] " +
						"updated in request["+request.getID()+"]");

				fireUpdated(request);
			}

			return request;
		}
		catch(EOMSInputException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException(t.getMessage(),t);
		}
	}

	public void setSystemService(SystemService aSystemService) {
		systemService = aSystemService;
	}

	public void setLocatorProvider(LocatorProvider aLocatorProvider) {
		locatorProvider = aLocatorProvider;
	}
}
