/*
 * Creates, completes and aborts job-data requests whose data comes from spooler job endpoints.
 * createRequest fetches a job's endpoints under spooler credentials and drops endpoints flagged
 * with IGNORE_ENDPOINT. It requires every remaining job to be green or red. It turns each
 * endpoint's job data and logs into NEW items named with the job's locator prefix. The source URIs
 * go into the hash service, and the request body keeps only the hash IDs as item targets.
 * Completing and aborting both terminate the request, delete its home dir, store it and remove
 * those hash entries; only completion requires every item to be RECEIVED. The three request
 * methods are synchronized on the instance.
 */
package de.welreren.eoms.input.service.request.jobdata.spooler;

import com.lh.spooler.JobLocator;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.HashEntity;
import de.welreren.eoms.input.service.HashServiceURI;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestServiceEndpoint;
import de.welreren.spooler.ws.job.JobEndpoint;
import de.welreren.spooler.ws.job.JobEndpointData;
import de.welreren.spooler.ws.job.JobService;
import de.welreren.spooler.ws.security.OMSSpoolerAuthenticationService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class JobDataRequestServiceSpooler extends JobDataRequestServiceEndpoint {

	private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-spooler");
	
	/**
	 * A job whose variables map this name to "true" in any letter case is left out of new
	 * requests.
	 */
	private static String IGNORE_ENDPOINT_VARIABLE_NAME = "IGNORE_ENDPOINT";
	
	private OMSSpoolerAuthenticationService authenticationService;
	private String user;
	private String password;
	private JobService spoolerJobService;
	private LocatorProvider locatorProvider;
	private HashServiceURI hashServiceURI;
	
	@Override
	protected Log log() { return log; }
	
	/**
	 * Uses the configured user and password; the authentication is only installed for the spooler
	 * call in createRequest.
	 */
	private Authentication getSpoolerAuthentication() {
		UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(user, password);
		return authenticationService.authenticate(token);
	}
	
	private Collection<JobEndpoint> filterOut(Collection<JobEndpoint> aCollection) throws Exception {
		Collection<JobEndpoint> list = new ArrayList<JobEndpoint>();
		String value;
		Map<String, String> vars;
		for(JobEndpoint next : aCollection) {
			// check job-variable
			vars = next.getJob().getVariables();
			// Endpoints with no variables, or without the variable, are kept.
			if(vars!=null && (value = vars.get(IGNORE_ENDPOINT_VARIABLE_NAME))!=null && value.toUpperCase().equals("TRUE")) {
				continue;
			}
			// add 
			list.add(next);
		}
		return list;
	}
	
	private Collection<JobEndpoint> checkStatus(Collection<JobEndpoint> aCollection) throws Exception {
		for(JobEndpoint next : aCollection) {
			// One job in any other state aborts the whole request creation.
			if(!next.getJob().isGreen() && !next.getJob().isRed())
				throw JobDataRequestServiceSpoolerUtil.getInvalidJobDataStatusException(next);
		}
		return aCollection;
	}

	@Override
	public synchronized Request<JobDataRequestBody> createRequest(String aJobID) throws EOMSInputException {
		try {
			// check incoming job-id
			if(aJobID==null)
				throw new EOMSInputException("no job id");
			
			// create new request
			Request<JobDataRequestBody> request = new Request<JobDataRequestBody>();
			request.setID(systemService.getNextID());
			request.setUser(getCurrentUserName());
			request.setStatus(RequestStatus.ACTIVE);
			request.setCreated(new Date());
			request.incrementExpires(protractTime);
			
			// put job-id into request body
			JobDataRequestBody body = new JobDataRequestBody();
			body.setJobID(aJobID);
			
			// create spooler-locator from spooler-job-id
			EntityLocator jobIDLocator = locatorProvider.getObjectLocator(aJobID);
			
			// get job-data from spooler
			Collection<JobEndpoint> endpoints = null;
			// The caller's authentication is saved and put back in finally, so the spooler login
			// never outlives the endpoint lookup, even when it fails.
			Authentication saveAuth = SecurityContextHolder.getContext().getAuthentication();
			try {
				SecurityContextHolder.getContext().setAuthentication(getSpoolerAuthentication());
				endpoints = spoolerJobService.getEndpoints(JobLocator.valueOf(jobIDLocator.entity));
			}
			catch(Exception e) {
				throw new EOMSInputException("can't get job endpoints of jobid["+aJobID+"]", e);
			}
			finally {
				SecurityContextHolder.getContext().setAuthentication(saveAuth);
			}
			endpoints = filterOut(endpoints);
			endpoints = checkStatus(endpoints);
			
			// map job-data into request-body
			List<JobData> jobDataSpooler = new ArrayList<JobData>();
			JobData data;
			for(JobEndpoint next : endpoints) {
				// For info job ID 7 and job ID 42 the prefix is "7_42_", so "alf.xml" becomes
				// "7_42_alf.xml"; the download worker later slices this prefix back off.
				String namePrefix = JobDataRequestServiceSpoolerUtil.buildFileNamePrefix(next.getJob().getLocator());
				if(next.getJobData()!=null) {
					data = JobData.createNew(namePrefix+next.getJobData().getName(), next.getJobData().getUrl().toURI(), JobDataStatus.NEW);
					jobDataSpooler.add(data);
				}
				// Log entries are added after the job data of the same endpoint; null entries are
				// skipped.
				for(JobEndpointData logData : next.getJobLogs()) {
					if(logData!=null) {
						data = JobData.createNew(namePrefix+logData.getName(), logData.getUrl().toURI(), JobDataStatus.NEW);
						jobDataSpooler.add(data);
					}
				}
			}
			// put resulting job-data into request-body by backing uri with a hash
			HashEntity<URI> hash;
			JobData endpointData;
			for(JobData next : jobDataSpooler) {
				// The hash is registered under the request ID. Its ID becomes the item's target,
				// and the body's URI stays null, so the source URI is not stored with the request.
				hash = hashServiceURI.add(next.getUri(), request.getID());
				endpointData = JobData.createNew(next.getName(), null, hash.getID(), JobDataStatus.NEW);
				body.addJobData(endpointData);
				// log (without uri)
				log.info("add job data to request["+request.getID()+"] data["+endpointData.getName()+"] data-status["+endpointData.getStatus()+"] data-target["+endpointData.getTarget()+"]");
			}
			
			// create request-home-dir, once the job data is known
			homeDirService.create(request.getUser(), request.getID());
			
			// put request-body into request
			request.setBody(body);

			// store request
			requestDAO.insert(request);
			
			// log
			log().info("request created: "+request);
			
			// fire system event
			fireCreated(request);
			
			return request;
		}
		catch(EOMSInputException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException("can not create request", t);
		}
	}
	@Override
	public synchronized Request<JobDataRequestBody> completeRequest(String aRequestID, String aMessage) throws EOMSInputException {
		try {
			// get request
			Request<JobDataRequestBody> request = requestDAO.selectByID(aRequestID);
			
			// check state
			checkBeforeUpdate(request, aRequestID);
			
			// check received job-data from request-body
			List<JobData> data = request.getBody().getDataAsList();
			// A request with no job data passes this check and can be completed.
			for(JobData next : data) {
				if(!JobDataStatus.RECEIVED.equals(next.getStatus()))
					throw new EOMSInputException("can not complete request["+request.getID()+"] with non-received job-data["+next.getName()+"]");
			}
			
			// update request 
			request.setStatus(RequestStatus.TERMINATED);
			request.setTerminated(new Date());
			request.setUpdated(new Date());
			
			// delete request-home-dir
			try {
				if(!homeDirService.delete(request.getUser(), request.getID())) {
					log.warn("couldn't delete request home dir["+homeDirService.get(request.getUser(), request.getID())+"]");
				}
			}
			catch(Throwable t) {
				log.warn("problem during deletion of home dir of request["+request.getID()+"]: "+t.getMessage());
			}
			
			// store request
			requestDAO.update(request);
			
			// delete job-data-target-hash
			for(JobData next : data) {
				hashServiceURI.remove(next.getTarget());
			}
			
			// log
			log.info("completed: "+request);
			
			// fire system event
			fireUpdated(request);
			
			return request;
		}
		catch(EOMSInputException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}
	@Override
	public synchronized Request<JobDataRequestBody> abortRequest(String aRequestID, String aMessage) throws EOMSInputException {
		try {
			// get request
			Request<JobDataRequestBody> request = requestDAO.selectByID(aRequestID);
			
			// check state
			checkBeforeUpdate(request, aRequestID);
			
			// update request
			request.addMessage(aMessage);
			request.setUpdated(new Date());
			request.setStatus(RequestStatus.TERMINATED);
			request.setTerminated(new Date());

			// delete request-home-dir
			try {
				if(!homeDirService.delete(request.getUser(), request.getID())) {
					log().warn("couldn't delete request home dir["+homeDirService.get(request.getUser(), request.getID())+"]");
				}
			}
			catch(Throwable t) {
				log().warn("problem during deletion of home dir of request["+request.getID()+"]: "+t.getMessage());
			}
			
			// store request
			requestDAO.update(request);
			
			// delete job-data-target-hash
			List<JobData> data = request.getBody().getDataAsList();
			// Removes each item's hash entry so its target no longer resolves.
			for(JobData next : data) {
				hashServiceURI.remove(next.getTarget());
			}
			
			// log
			log().info("request aborted: "+request);
			
			// fire system event
			fireUpdated(request);
			
			return request;
		}
		catch(EOMSInputException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	public void setAuthenticationService(OMSSpoolerAuthenticationService aAuthenticationService) {
		this.authenticationService = aAuthenticationService;
	}
	public void setUser(String aUser) {
		this.user = aUser;
	}
	public void setPassword(String aPassword) {
		this.password = aPassword;
	}
	public void setSpoolerJobService(JobService aSpoolerJobService) {
		this.spoolerJobService = aSpoolerJobService;
	}
	public void setLocatorProvider(LocatorProvider aLocatorProvider) {
		this.locatorProvider = aLocatorProvider;
	}
	public void setHashServiceURI(HashServiceURI aHashServiceURI) {
		this.hashServiceURI = aHashServiceURI;
	}
}
