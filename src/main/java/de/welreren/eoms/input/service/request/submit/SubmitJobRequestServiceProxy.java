/*
 * Keeps a local copy of each submit-job request and forwards the work to a remote target service
 * chosen from the request's properties. bindToTarget creates a matching request at the target and
 * stores a locator string for it as the local request's target ID; allocateJob, completeRequest
 * and the status query later turn that string back into a locator to reach the same service and
 * remote request. Job data is recorded only locally, and completion requires every entry to be
 * TRANSFERRED before the target is told to finish. Each state change is stored through requestDAO
 * and then announced with a fire event.
 */
package de.welreren.eoms.input.service.request.submit;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestBodyStatusDetailed;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.RequestTarget;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SubmitJobRequestService;
import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorService;
import de.welreren.eoms.input.TargetSelector;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestServiceProxy;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitJobRequestServiceProxy
		extends RequestServiceProxy<SubmitJobRequestBody,SubmitJobRequestServiceProtected>
		implements SubmitJobRequestServiceProtected {

	private static Log log = LogFactory.getLog("eoms.input.service.submitjob-request-proxy");

	/**
	 * Returns this class's logger, so inherited code logs under the proxy's category.
	 */
	@Override
	protected Log log() {
		return log;
	}

	/**
	 * Lifetime of a fresh target binding in milliseconds: 20 * 1000 is 20000 ms, so a target bound
	 * at time t expires at t plus 20 seconds.
	 */
	protected long protractTargetTime = 20 * 1000;

	protected TargetSelector targetSelector;
	protected TargetDescriptorService targetDescriptorService;
	protected SystemService systemService;

	/**
	 * Only used for the start-up log line.
	 */
	protected String version;

	@Override
	public void start()
	{
		log.info("started version " + version);
	}

	/**
	 * Does nothing when the request already has a target. Otherwise it picks a descriptor from the
	 * request properties, creates a request with the same properties at that target service, and
	 * records the locator built from the remote request ID and the descriptor. The change is only
	 * made in memory, and the caller must store the request.
	 */
	private void bindToTarget(Request<SubmitJobRequestBody> aRequest) throws Exception {
		if(aRequest.getTarget() == null) {
			TargetDescriptor targetDescriptor = targetSelector.getTarget(aRequest.getProperties());

			// When no target matches, the error names the target and group properties so the log
			// shows what the selector was given.
			if(targetDescriptor == null) {
				throw new EOMSInputException("could not find a target for this request" +
					"[target:"+aRequest.getProperties().get("target")+
					",group:"+aRequest.getProperties().get("group")+
					"]");
			}

			SubmitJobRequestService targetService = targetFactory.getTargetByID(targetDescriptor.getID());

			Request<SubmitJobRequestBody> targetRequest = targetService.createRequest(aRequest.getProperties());

			EntityLocator locator = locatorProvider.getObjectLocator(targetRequest.getID(),targetDescriptor);

			RequestTarget target = new RequestTarget();
			target.setID(locator.toString());
			target.setCreated(new Date());
			target.setUpdated(new Date());
			// Expiry is measured from the current time, not from the request's own expiry.
			target.setExpires(new Date(System.currentTimeMillis() + protractTargetTime));

			aRequest.setTarget(target);

			log.info("request["+aRequest.getID()+"] bound to target["+aRequest.getTarget()+"]");
		}
	}

	/**
	 * Follows the same steps as a local create, but binds the target first. If no target is found
	 * or the remote create fails, no home directory is made and nothing is inserted locally.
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

			bindToTarget(request);

			homeDirService.create(request.getUser(),request.getID());

			requestDAO.insert(request);

			log.info("request created: " + request);

			fireCreated(request);

			return request;
		}
		catch(EOMSInputException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException("can not create request",t);
		}
	}

	/**
	 * Records the entry locally only and does not contact the target. The entry starts as NEW, and
	 * its status has to become TRANSFERRED before completeRequest accepts the request.
	 */
	@Override
	public synchronized Request<SubmitJobRequestBody> addJobData(String aRequestID, URI aURI, String aName) throws EOMSInputException {
		try {
			if(aURI == null) throw new IllegalArgumentException("no URI");
			if(aName == null || aName.length() == 0) throw new IllegalArgumentException("no name");

			Request<SubmitJobRequestBody> request = requestDAO.selectByID(aRequestID);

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
	 * after all data has been added to a job, this method can be called to retrieve the job-id
	 * to perform any calls to operate on the job. the client has to get sure, that all job-data
	 * is transferred before this call to prevent ambiguous integrator-behavior
	 */
	@Override
	public synchronized Request<SubmitJobRequestBody> allocateJob(String aRequestID) throws EOMSInputException {
		try {
			Request<SubmitJobRequestBody> request = requestDAO.selectByID(aRequestID);
			checkBeforeUpdate(request,aRequestID);

			// Binding here lets a request that has no target yet still be allocated.
			bindToTarget(request);

			// A second call returns the stored request unchanged, so allocation can be repeated
			// without asking the target again.
			if(request.getBody().getJobID() != null) {
				log.warn("double allocate call");
				return request;
			}

			if(request.getTarget() == null)
				throw new EOMSInputException("no target for request["+request.getID()+"]");

			// The stored target ID is parsed back into a locator. Its entity is the remote request
			// ID, and its service names the target descriptor.
			EntityLocator requestLocator = locatorProvider.getObjectLocator(request.getTarget().getID());

			SubmitJobRequestService targetService = targetFactory.getTargetByLocator(requestLocator);

			Request<SubmitJobRequestBody> targetRequest = targetService.allocateJob(requestLocator.entity);

			TargetDescriptor targetDescriptor = targetDescriptorService.getByID(requestLocator.service);

			// The remote job ID is wrapped in a locator together with the target descriptor, so
			// the local job ID also records which target holds the job.
			EntityLocator jobLocator = locatorProvider.getObjectLocator(targetRequest.getBody().getJobID(),targetDescriptor);

			request.getBody().setJobID(jobLocator.toString());
			request.incrementExpires(protractTime);
			request.setUpdated(new Date());

			requestDAO.update(request);

			log.info("job allocated: " + request);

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
	 * Checks the job data, allocates a job if none exists, tells the target to complete its
	 * request, and then marks the local request TERMINATED.
	 */
	@Override
	public synchronized Request<SubmitJobRequestBody> completeRequest(
			String aRequestID, String aName, String aMessage, Map<String, String> aProperties
	) throws EOMSInputException {
		try {
			Request<SubmitJobRequestBody> loaded = requestDAO.selectByID(aRequestID);
			checkBeforeUpdate(loaded,aRequestID);

			bindToTarget(loaded);

			// A request with no job data, or with any entry not TRANSFERRED, cannot be completed.
			// This is checked before a job is allocated at the target.
			final List<JobData> data = loaded.getBody().getDataAsList();
			if(data.isEmpty())
				throw new EOMSInputException("can not complete request["+loaded.getID()+"] without job-data");

			for (JobData next : data) {
				if(!JobDataStatus.TRANSFERRED.equals(next.getStatus())) {
					throw new EOMSInputException("can not complete request["+loaded.getID()+"] " +
							"with non-transferred job-data["+next.getName()+"]");
				}
			}

			Request<SubmitJobRequestBody> request;

			if(loaded.getBody().getJobID() == null) {
				log.info("try to allocate job before complete: " + loaded);

				// allocateJob is synchronized on this same object, so the nested call re-enters
				// the lock. It reloads the request, stores it and returns that fresh copy.
				request = allocateJob(loaded.getID());
			} else {
				request = loaded;
			}

			//request must have a target at this point.
			if(request.getTarget() == null)
				throw new EOMSInputException("no target for request["+request.getID()+"]");

			EntityLocator requestLocator = locatorProvider.getObjectLocator(request.getTarget().getID());

			SubmitJobRequestService targetService = targetFactory.getTargetByLocator(requestLocator);

			// The remote request is completed before the local status changes, so if this call
			// throws, the local request stays active and unchanged in storage.
			targetService.completeRequest(requestLocator.entity,aName,aMessage,aProperties);

			log.info("request["+request.getID()+"] target completed");

			request.setStatus(RequestStatus.TERMINATED);
			request.setTerminated(new Date());
			request.setUpdated(new Date());

			// Cleaning up the home directory is best effort: a false result or an exception is
			// logged and completion continues.
			try {
				if(!homeDirService.delete(request.getUser(),request.getID())) {
					log.warn("couldn't delete request home dir["+homeDirService.get(request.getUser(),request.getID())+"]");
				}
			} catch (Throwable t) {
				log.warn("problem during deletion of home dir of request["+request.getID()+"]: "+t.getMessage());
			}

			requestDAO.update(request);
			log.info("completed: " + request);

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
	 * Not synchronized itself; it reads the status field from the synchronized detailed call.
	 */
	@Override
	public RequestBodyStatus getRequestBodyStatus(String aRequestID) throws EOMSInputException {
		return getRequestBodyStatusDetailed(aRequestID).status;
	}

	/**
	 * Answers ERROR for unknown or terminated requests and returns any local status other than
	 * READY as it is. Only a locally READY request is passed to the target, whose detailed status
	 * is returned; a null locator gives ERROR.
	 */
	@Override
	public synchronized RequestBodyStatusDetailed getRequestBodyStatusDetailed(String aRequestID) throws EOMSInputException {
		try {
			Request<SubmitJobRequestBody> request = requestDAO.selectByID(aRequestID);

			if(request == null || request.getStatus().isTerminated()) {
				// request doesn't exist locally or is terminated
				return new RequestBodyStatusDetailed(RequestBodyStatus.ERROR,"invalid request");
			}

			RequestBodyStatusDetailed status = request.getBody().getDetailedStatus();

			// status is not ready, so return it now
			if(!RequestBodyStatus.READY.equals(status.status)) return status;

			// if the local status is ready, the status at the target decides
			if(request.getTarget() == null)
				throw new EOMSInputException("no target for request["+request.getID()+"]");

			EntityLocator requestLocator = locatorProvider.getObjectLocator(request.getTarget().getID());

			if(requestLocator != null) {
				SubmitJobRequestService targetService = targetFactory.getTargetByLocator(requestLocator);

				status = targetService.getRequestBodyStatusDetailed(requestLocator.entity);

				return status;
			}

			return new RequestBodyStatusDetailed(RequestBodyStatus.ERROR,"invalid target-request");
		}
		catch(EOMSInputException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException(t.getMessage(),t);
		}
	}

	/**
	 * Performs the same update as the local endpoint: it sets the named entry's status, stores
	 * aMessage under JobData.MESSAGE_KEY only when it is given, and extends the expiry by
	 * protractTime.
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

			// Loading, changing and storing are serialised with the synchronized methods, so
			// concurrent updates of one request's entries are not lost.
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

	/**
	 * Number of milliseconds added to the current time to set a new target binding's expiry.
	 */
	public void setProtractTargetTime(long aProtractTargetTime) {
		protractTargetTime = aProtractTargetTime;
	}

	public void setTargetSelector(TargetSelector aTargetSelector) {
		targetSelector = aTargetSelector;
	}

	public void setSystemService(SystemService aSystemService) {
		systemService = aSystemService;
	}

	public void setTargetDescriptorService(TargetDescriptorService aTargetDescriptorService) {
		targetDescriptorService = aTargetDescriptorService;
	}

	public void setVersion(String aVersion) {
		version = aVersion;
	}
}
