/*
 * Serves job-status requests by keeping a local request record and delegating the real work to a
 * remote target service chosen from the job ID. Creation and completion bind the local request to
 * a request created at the target. Completion and abort are forwarded to that target before the
 * local record is terminated, while status queries read only the local copy. Public mutating
 * methods are synchronized on the instance. The DAO, locator provider, target factory and
 * protractTime come from the base class, and the remaining collaborators are set through the
 * setters.
 */
package de.welreren.eoms.input.service.request.jobstatus;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobStatusRequestBody;
import de.welreren.eoms.input.JobStatusRequestService;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestBodyStatusDetailed;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.RequestTarget;
import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetSelector;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestServiceProxy;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobStatusRequestServiceProxy 
extends RequestServiceProxy<JobStatusRequestBody,JobStatusRequestService> 
implements JobStatusRequestService  {

    private static Log log = LogFactory.getLog( "eoms.input.service.jobstatus-request-proxy" );
    
    protected Log log() {
        return log;
    }
    
    /**
     * Lifetime in milliseconds given to a new target binding; it is added to the current time to
     * set the binding's expiry.
     */
    protected long protractTargetTime;
    protected TargetSelector targetSelector; 
    protected SystemService systemService;
    protected String version;
    
    public JobStatusRequestServiceProxy() {
        // Defaults to 20000 ms, so a target bound at time t expires at t + 20000.
        protractTargetTime = 20 * 1000L;
    }
    
    public void start() {
        log.info( "started version " + version );
    }

    /**
     * Creates a request at the target service responsible for the job id
     * and binds the given request to it, unless it is already bound.
     */
    private void bindToTarget( Request<JobStatusRequestBody> aRequest ) 
    throws Exception {
        
        // A request that is already bound is left untouched, so repeated calls create no second
        // target request.
        if ( aRequest.getTarget() == null ) {
            Map<String,String> map = new HashMap<String,String>();
            String jobID = aRequest.getBody().getJobID();
            // The locator provider splits the job ID into a service name, which picks the target,
            // and an entity part, which is the job ID passed to that target.
            EntityLocator jobIDLocator = locatorProvider.getObjectLocator( jobID );
            map.put( "target", jobIDLocator.service );
            TargetDescriptor targetDescriptor = targetSelector.getTarget( map );
            
            // When no target matches, the caller is aborted before anything is stored or changed.
            if ( targetDescriptor == null )
                throw new EOMSInputException( "could not find target[" + jobIDLocator.service + "]" );
            
            JobStatusRequestService targetService = targetFactory.getTargetByID( targetDescriptor.getID() );
            Request<JobStatusRequestBody> targetRequest = targetService.createRequest( jobIDLocator.entity );
            // The target's own request ID is combined with the descriptor into a locator. Its
            // string form becomes the binding ID, which completion later parses back.
            EntityLocator locator = locatorProvider.getObjectLocator( targetRequest.getID(), targetDescriptor );
            
            RequestTarget target = new RequestTarget();
            target.setID( locator.toString() );
            target.setCreated( new Date() );
            target.setUpdated( new Date() );
            target.setExpires( new Date( System.currentTimeMillis() + protractTargetTime ) );
            
            aRequest.setTarget( target );
            
            log.info( "request[" + aRequest.getID() + "] bound to target[" + aRequest.getTarget() + "]" );
            // Copies the status the target reported at creation, so the local body holds a value
            // before any later update.
            aRequest.getBody().setJobStatus( targetRequest.getBody().getJobStatus() );
        }
    }   
    
    public synchronized Request<JobStatusRequestBody> createRequest( String aJobID )
    throws EOMSInputException {
        try {
            if ( aJobID == null )
                throw new EOMSInputException( "no job id" );
            
            Request<JobStatusRequestBody> request = new Request<JobStatusRequestBody>();
            request.setID( systemService.getNextID() );
            request.setUser( getCurrentUserName() );
            request.setStatus( RequestStatus.ACTIVE );
            request.setCreated( new Date() );
            // Local expiry uses the base-class protractTime, which is separate from
            // protractTargetTime for the binding.
            request.incrementExpires( protractTime );
            
            JobStatusRequestBody body = new JobStatusRequestBody();
            body.setJobID( aJobID );
            request.setBody( body );
            
            // Binding happens before insert, so a request is stored only once its target exists; a
            // binding failure leaves nothing stored.
            bindToTarget( request );
            
            requestDAO.insert( request );
            
            log.info( "request created: " + request );
            fireCreated( request );
            return request;
            
        } catch ( EOMSInputException e ) {
            throw e;
        } catch ( Throwable t ) {
            throw new EOMSInputException( "can not create request", t );
        }         
    }
    
    public synchronized Request<JobStatusRequestBody> completeRequest( String aRequestID, String aMessage ) 
    throws EOMSInputException {
        try {
            Request<JobStatusRequestBody> request = requestDAO.selectByID( aRequestID );
            checkBeforeUpdate( request, aRequestID );

            // A request stored without a target is given one here, so completion has a target to
            // forward to.
            bindToTarget( request );
            
            if ( request.getTarget() == null ) 
                throw new EOMSInputException( "no target for request[" +
                request.getID() + "]" );

            // The stored binding string is resolved back to a locator. Its entity part is the
            // target's request ID and selects the remote request to complete.
            EntityLocator requestLocator = locatorProvider.getObjectLocator( request.getTarget().getID() );
            JobStatusRequestService targetService = targetFactory.getTargetByLocator( requestLocator );
            targetService.completeRequest( requestLocator.entity, aMessage );
            log.info( "request[" + request.getID() + "] target completed" ); 
            
            // Local termination happens only after the target completed without error. If the
            // remote call throws, the stored request stays unchanged.
            request.setStatus( RequestStatus.TERMINATED );
            request.setTerminated( new Date() );
            request.setUpdated( new Date() );
            requestDAO.update( request );
            log.info( "completed: " + request );
            fireUpdated( request );
          
            return request;
            
        } catch ( EOMSInputException e ) {
            throw e;
        } catch ( Throwable t ) {
            throw new EOMSInputException( t.getMessage(), t );
        }        
    }

    /**
     * Returns only the coarse status from the detailed lookup.
     */
    public RequestBodyStatus getRequestBodyStatus( String aRequestID ) 
    throws EOMSInputException {
        return getRequestBodyStatusDetailed( aRequestID ).status;
    }
    
    public synchronized RequestBodyStatusDetailed getRequestBodyStatusDetailed( String aRequestID ) 
    throws EOMSInputException {
        try {
            Request<JobStatusRequestBody> request = requestDAO.selectByID( aRequestID );
            
            // Unknown or terminated requests are reported as an ERROR status rather than as an
            // exception.
            if ( request == null || request.getStatus().isTerminated() )
                return new RequestBodyStatusDetailed( RequestBodyStatus.ERROR, "invalid request" );
            
            // Reads the locally stored body; the target is not queried here.
            return request.getBody().getDetailedStatus();
            
        } catch ( EOMSInputException e ) {
            throw e;
        } catch ( Throwable t ) {
            throw new EOMSInputException( t.getMessage(), t );
        }           
    }
        
    public synchronized Request<JobStatusRequestBody> abortRequest( String aRequestID, String aMessage ) 
    throws EOMSInputException {
        try {
            Request<JobStatusRequestBody> request = requestDAO.selectByID( aRequestID );
            checkBeforeUpdate( request, aRequestID );
            // Unbinding failures are only logged, so an unreachable target does not stop the local
            // abort.
            try {
                unbindFromTarget( request, aMessage );
            } catch ( Throwable t ) {
                log().warn( "can not unbind request[" + request.getID() +
                    "] from target[" + request.getTarget() + "]: " + t.getMessage() );
            }
            
            // Unlike completion, which only forwards its message to the target, abort keeps the
            // reason on the local request.
            request.addMessage( aMessage );
            request.setUpdated( new Date() );
            request.setStatus( RequestStatus.TERMINATED );            
            request.setTerminated( new Date() );
            requestDAO.update( request );
            
            log().info( "request aborted: " + request );
            
            fireUpdated( request );
            
            return request;
            
        } catch ( EOMSInputException e ) {
            throw e;
        } catch ( Throwable t ) {
            throw new EOMSInputException( t.getMessage(), t );
        }            
    }
    
    /**
     * The value is in milliseconds and affects only bindings made after the change.
     */
    public void setProtractTargetTime( long aProtractTargetTime ) {
        protractTargetTime = aProtractTargetTime;
    }
    
    public void setTargetSelector( TargetSelector aTargetSelector ) {
        targetSelector = aTargetSelector;
    }
    
    public void setSystemService( SystemService aSystemService ) {
        systemService = aSystemService;
    }
    
    /**
     * Used only in the start-up log line.
     */
    public void setVersion( String aVersion ) {
        version = aVersion;
    }
    
}
