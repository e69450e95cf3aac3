package de.welreren.eoms.input.service.request.jobdata.internal;

import de.welreren.eoms.input.EntityEvent;
import de.welreren.eoms.input.EntityEventHandler;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestService;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.service.HashServiceURI;
import de.welreren.eoms.input.service.request.RequestDAO;

import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Abstract base class for job-data request-monitor implementations.
 * A job-data request monitor checks if there are incoming job-data related events for active requests.
 * In case of a job-data event the involved job-data has to be checked further down.
 */
public abstract class AbstractJobDataRequestMonitor implements Runnable, EntityEventHandler<EntityEvent<Request<JobDataRequestBody>>>
{
    /**
     * Each subclass returns its own logger, so the shared passes below log under the subclass's
     * category.
     */
    protected abstract Log log();
    
    // references to other components
    protected RequestService<JobDataRequestBody> requestService;
    /**
     * These references are injected through the setters and are never checked for null; they must
     * be set before run or onEntityEvent is called.
     */
    protected RequestDAO<JobDataRequestBody> requestDAO;
    protected JobDataRequestDownloadPool pool;
    protected HashServiceURI hashServiceURI;
    
    /**
     * start the job-data request monitor 
     */
    public void start()
    {
        log().info("started");
    }

    /**
     * stop the job-data request monitor 
     */
    public void stop()
    {
        log().info("stopped");
    }

    /**
     * for an active request terminate it, if at least one of the job-data has status
     * 'CANCELLED'
     */
    public void terminateRequestsWithCanceledJobData()
    {
        log().debug("terminate-requests-with-canceled-data started");
        // Throwable is caught so a failing select never reaches the caller; the whole pass is
        // skipped and only the message is logged.
        try
        {
            // all active requests are selected
            List<Request<JobDataRequestBody>> requests = requestDAO.selectByStatus(RequestStatus.ACTIVE);
            // Each request is handled on its own, so a failed abort is caught for that request and
            // the remaining requests are still checked.
            for (Request<JobDataRequestBody> request : requests)
            {
                // all job-data of the active request are checked
                for (JobData data : request.getBody().getDataAsList())
                {
                    // The constant-first equals lets a job-data with a null status pass without an
                    // exception.
                    if (JobDataStatus.CANCELLED.equals(data.getStatus()))
                    {
                        // job-data found, that has state 'CANCELLED' --> request is aborted
                        try
                        {
                            log().info("detected request[" + request.getID() + "] with job-data[" + data.getName() + "] in" +
                            		" status[" + data.getStatus() + "] -> try to terminate request");
                            // At most one abort is attempted per request and pass. After a
                            // failure, the request is tried again on the next pass if it is still
                            // ACTIVE.
                            requestService.abortRequest(request.getID(), "aborted by request-monitor: job-data[" + data.getName()
                                    + "] has status[" + data.getStatus() + "]");
                            log().info("request[" + request.getID() + "] terminated");
                            
                            // request is terminated -> no need to check other job-data 
                            break;
                        }
                        catch (Exception e)
                        {
                            log().warn("can not terminate request[" + request.getID() + "]: " + e.getMessage());
                            // request is not terminated -> no need to check other job-data 
                            break;
                        }
                    }
                }
            }
        }
        catch (Throwable t)
        {
            log().warn("cannot terminate requests: " + t.getMessage());
        }
        log().debug("terminate-requests-with-canceled-data complete");
    }
        
    /**
     * check for job-data download for all active requests
     */
    public void scheduleJobDataDownload()
    {
        log().debug("schedule-job-data-download started");
        // The subclass implementations shown catch failures inside a single request. An exception
        // reaching this catch ends the pass for all remaining requests.
        try
        {
            // all active requests are checked
            List<Request<JobDataRequestBody>> requests = requestDAO.selectByStatus(RequestStatus.ACTIVE);
            for (Request<JobDataRequestBody> request : requests)
            {
                // each active request is checked if data may be downloaded 
                scheduleJobDataDownload(request);
            }
        }
        catch (Throwable t)
        {
            log().warn("cannot schedule requests: " + t.getMessage());
        }
        log().debug("schedule-job-data-download complete");
    }
    
    /**
     * check if job-data of the request may be downloaded
     * !!! to be implemented in the specific implementations !!!
     * @param aRequest request to be checked
     */
    protected abstract void scheduleJobDataDownload(Request<JobDataRequestBody> aRequest);

    /**
     * enable the request monitor to be used in scheduler
     */
    @Override
    public synchronized void run()
    {
        // check active requests
        scheduleJobDataDownload();
    }
    
    /**
     * is called to inform about events of request entities
     */
    @Override
    public synchronized void onEntityEvent(EntityEvent<Request<JobDataRequestBody>> aEvent)
    {
        // run and onEntityEvent share the monitor lock, so a periodic pass and an event-driven
        // check never schedule at the same time; terminateRequestsWithCanceledJobData does not
        // take that lock. DELETED events cause no scheduling.
        if (aEvent.event == EntityEvent.DELETED)
        {
            // no action for this event type
        }
        else
        {
            // Unlike the periodic passes, nothing here catches an exception, so a null entity or
            // status fails in the caller of onEntityEvent.
            if (aEvent.entity.getStatus().equals(RequestStatus.ACTIVE))
            {
                // check if job-download has to be scheduled
                scheduleJobDataDownload(aEvent.entity);
            }
        }
    }

    /**
     * set the request service
     * @param aRequestService request service
     */
    public void setRequestService(RequestService<JobDataRequestBody> aRequestService)
    {
        requestService = aRequestService;
    }

    /**
     * set the request-dao
     * @param aRequestDAO request dao
     */
    public void setRequestDAO(RequestDAO<JobDataRequestBody> aRequestDAO)
    {
        requestDAO = aRequestDAO;
    }

    /**
     * set the job-data download pool
     * job-data download tasks are pushed into this pool by this request monitor
     * @param aPool download pool
     */
    public void setPool(JobDataRequestDownloadPool aPool)
    {
        pool = aPool;
    }

    /**
     * set the hash-service-uri to resolve the target of job-data
     * @param aHashServiceURI hash-service-uri
     */
    public void setHashServiceURI(HashServiceURI aHashServiceURI)
    {
        hashServiceURI = aHashServiceURI;
    }
        
}
