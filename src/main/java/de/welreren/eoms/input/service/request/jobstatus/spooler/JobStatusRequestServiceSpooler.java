/*
 * Creates and completes job-status requests by asking the spooler for a job's endpoints and
 * turning them into one status. createRequest checks the job id and builds an ACTIVE request with
 * a new id, the caller's name and an expiry. It then signs in to the spooler with the configured
 * user and password, resolves the job id to a locator, fetches the job's endpoints and hands them
 * to SpoolerJobMapper, and finally stores the request and fires a created event. completeRequest
 * loads a stored request, marks it TERMINATED, saves it and fires an update. Every collaborator
 * used here is injected through a setter and must be set before createRequest runs.
 */
package de.welreren.eoms.input.service.request.jobstatus.spooler;

import com.lh.spooler.JobLocator;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.JobStatusRequestService;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestServiceEndpoint;
import de.welreren.spooler.ws.job.JobEndpoint;
import de.welreren.spooler.ws.job.JobService;
import de.welreren.spooler.ws.security.OMSSpoolerAuthenticationService;
import de.welreren.spooler.ws.security.OMSSpoolerSessionToken;

import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

public class JobStatusRequestServiceSpooler
	extends RequestServiceEndpoint< JobStatusRequestBody >
	implements JobStatusRequestService
{
	/**
	 * Logger returned by log(), so messages from the inherited request handling go to this
	 * service's own category.
	 */
	private static Log log = LogFactory.getLog( "eoms.input.service.jobstatus-request-spooler" );

	protected SystemService systemService;
	protected LocatorProvider locatorProvider;

	private OMSSpoolerAuthenticationService authenticationService;
    private JobService spoolerJobService;
    private SpoolerJobMapper mapper;
    /**
     * Credentials used on every createRequest to obtain a fresh spooler session token.
     */
    private String user;
    private String password;

	/**
	 *
	 * @see de.welreren.eoms.input.service.request.RequestServiceEndpoint#log()
	 */
	protected Log log()
	{
		return log;
	}

    /**
     * Builds a username/password token from the configured credentials and authenticates it with
     * the spooler service. The returned session token replaces whatever authentication
     * SecurityContextHolder held, so the spooler call that follows runs under this account.
     */
    private void initSecurity()
    {
        UsernamePasswordAuthenticationToken authToken = new UsernamePasswordAuthenticationToken(user, password);
        OMSSpoolerSessionToken sessionToken = authenticationService.authenticate(authToken);
        SecurityContextHolder.getContext().setAuthentication( sessionToken );
    }

	/**
	 *
	 * @see de.welreren.eoms.input.JobStatusRequestService#createRequest(java.lang.String)
	 */
	public synchronized Request< JobStatusRequestBody > createRequest(String aJobID)
		throws EOMSInputException
	{
		try
		{
	    	// Checked before an id is drawn, so a null job id uses up no id and fails with the
	    	// message "no job id".
	    	if (aJobID == null)
	    		throw new EOMSInputException("no job id");

	    	Request< JobStatusRequestBody > request = new Request< JobStatusRequestBody >();
	    	request.setID( systemService.getNextID() );
	    	request.setUser( getCurrentUserName() );
	    	request.setStatus( RequestStatus.ACTIVE );
	    	request.setCreated( new Date() );
	    	// protractTime is inherited and sets how far the expiry is pushed past now.
	    	request.incrementExpires( protractTime );

			// Must run before getEndpoints; if authentication fails, the outer catch wraps the
			// error as "can not create request".
			this.initSecurity();

	    	JobStatusRequestBody body = new JobStatusRequestBody();
	    	body.setJobID( aJobID );
	        EntityLocator jobIDLocator = locatorProvider.getObjectLocator(aJobID);
	        Collection< JobEndpoint > endpoints = null;
	    	try
	    	{
	    		// The locator's entity field is converted to the spooler's JobLocator.
	    		endpoints = spoolerJobService.getEndpoints( JobLocator.valueOf(jobIDLocator.entity) );
	    	}
	    	catch (Exception e)
	    	{
	    		// Any spooler failure carries the job id, and the outer EOMSInputException catch
	    		// rethrows it unchanged.
	    		throw new EOMSInputException("can't get endpoints for job-id[" + aJobID + "]", e);
	    	}
	        // The mapper treats a null collection as empty, so that case yields COMPLETE rather
	        // than an error.
	        body.setJobStatus( mapper.getJobStatus(endpoints) );

           request.setBody( body );
            // The insert happens only after the status is known, so a failed lookup stores nothing
            // and fires no event.
            requestDAO.insert( request );
            log.info("request created: " + request);
            fireCreated( request );
            return request;
		} catch (EOMSInputException e) {
			// already EOMS exception, but maybe specified by another service-interface
			throw e;
		} catch (Throwable t) {
			// Anything other than an EOMSInputException, such as a null collaborator, is wrapped
			// with a generic message.
			throw new EOMSInputException("can not create request", t);
		}
	}


	/**
	 *
	 * @see de.welreren.eoms.input.JobStatusRequestService#completeRequest(java.lang.String, java.lang.String)
	 */
	public synchronized Request< JobStatusRequestBody > completeRequest(String aRequestID, String aMessage)
		throws EOMSInputException
	{
		try
		{
			Request< JobStatusRequestBody > request = requestDAO.selectByID( aRequestID );
			// The inherited check runs on the loaded request before any field is changed, so a
			// rejected id leaves the stored request untouched.
			checkBeforeUpdate( request, aRequestID );
			request.setStatus( RequestStatus.TERMINATED );
			request.setTerminated( new Date() );
	    	request.setUpdated( new Date() );
			requestDAO.update( request );
			log.info("completed: " + request);
			fireUpdated( request );
			return request;
		}
		catch (EOMSInputException e) // already EOMS exception, but maybe specified by another service-interface
		{
			throw e;
		}
		catch (Throwable t)
		{
			// Unexpected errors are wrapped using the cause's own message.
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	/**
	 * 
	 * @param aSystemService
	 */
	public void setSystemService(SystemService aSystemService)
	{
		this.systemService = aSystemService;
	}

	/**
	 * 
	 * @param aAuthenticationService
	 */
    public void setAuthenticationService(OMSSpoolerAuthenticationService aAuthenticationService)
    {
        authenticationService = aAuthenticationService;
    }

	/**
	 * 
	 * @param aUser
	 */
    public void setUser(String aUser)
    {
        this.user = aUser;
    }

	/**
	 * 
	 * @param aPassword
	 */
    public void setPassword(String aPassword)
    {
        this.password = aPassword;
    }

	/**
	 * 
	 * @param aSpoolerJobService
	 */
    public void setSpoolerJobService(JobService aSpoolerJobService)
    {
        this.spoolerJobService = aSpoolerJobService;
    }

	/**
	 * 
	 * @param aMapper
	 */
    public void setMapper(SpoolerJobMapper aMapper)
    {
        this.mapper = aMapper;
    }
    
	/**
     * setLocatorProvider
     * @param aLocatorProvider LocatorProvider
     */
    public void setLocatorProvider(LocatorProvider aLocatorProvider)
    {
        locatorProvider = aLocatorProvider;
    }
}
