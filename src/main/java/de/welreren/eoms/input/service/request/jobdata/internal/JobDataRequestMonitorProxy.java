package de.welreren.eoms.input.service.request.jobdata.internal;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataRequestService;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.LocatorProvider;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.TargetFactory;

import java.net.URI;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A job-data request monitor checks if there are incoming job-data related events for active requests.
 * The proxy implementation handles the case where job-data will be downloaded from the target request
 * the request is linked to, once the corresponding job-data has been received there.
 * For details see AbstractJobDataRequestMonitor
 * 
 */
public class JobDataRequestMonitorProxy extends AbstractJobDataRequestMonitor
{
    private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-monitor-proxy");
    
    /**
     * locator provider to locate the target request
     */
    private LocatorProvider locatorProvider;
    
    /**
     * job-data-request-service for target application 
     */
    private TargetFactory<JobDataRequestBody, JobDataRequestService> targetFactory;
    
    /**
     * get adequate job-data request monitor logger
     */
    @Override
    protected Log log()
    {
        return log;
    }
        
    /**
     * check if job-data of the request may be downloaded
     * @param aRequest request to be checked
     */
    @Override
    protected void scheduleJobDataDownload(Request<JobDataRequestBody> aRequest)
    {
        // Kept outside the loop so the catch can name the job-data being processed.
        JobDataStatus dataStatus = null;
        String dataName = null;
        try
        {
            log.info("check request for receivable data [" + aRequest + "]");
            
            // This monitor never schedules anything for a request without a target link.
            if (aRequest.getTarget() == null)
            {
                //a request not having a link to a target will be ignored
                return;
            }
            
            // locate the target request and its service
            EntityLocator requestLocator = locatorProvider.getObjectLocator(aRequest.getTarget().getID());
            // A failure while locating the target or getting its service goes to the catch below
            // and skips the whole request for this pass.
            JobDataRequestService targetService = targetFactory.getTargetByLocator(requestLocator);
            
            // target-request is needed to check if the target-job is active
            Request<JobDataRequestBody> targetRequest = targetService.getByID(requestLocator.entity);
            // Downloads are scheduled only while the target request is ACTIVE. Otherwise the
            // request is left untouched until a later pass or event.
            if (!targetRequest.getStatus().equals(RequestStatus.ACTIVE))
            {
                // target job is not active -> no data-download might be started in that case
                return;
            }
            
            // check job-data of target-request
            Map<String, JobData> targetDatas = targetRequest.getBody().getData();
            
            // now check all job-data for new available documents
            for (JobData data: aRequest.getBody().getDataAsList())
            {
                //get job-data status of incoming request to be checked
                dataStatus = data.getStatus();
                // get job data name
                dataName = data.getName();
                
                // get target-job-data as mirror for job-data to be checked
                JobData targetData = targetDatas.get(dataName);
                // Every job-data of the request needs a job-data with the same name at the target,
                // even one that is not NEW. A missing one throws here and ends scheduling for the
                // rest of this request.
                JobDataStatus targetDataStatus = targetData.getStatus();
                URI targetDataURI = targetData.getUri();
                
                // check state of job-data to be 'NEW'
                //  ->  corresponding data is not initiated for download
                if (dataStatus.equals(JobDataStatus.NEW)
                        // check status of corresponding job-data at target side -> must be 'RECEIVED'
                        && targetDataStatus.equals(JobDataStatus.RECEIVED)
                        // check if the URI of the target document is known
                        && targetDataURI != null)
                {
                    // free is read for the log only, and the request's own job-data status is not
                    // changed here. Data stays eligible on every pass while it is NEW and the
                    // target copy is RECEIVED with a URI.
                    long free = pool.free();
                    log.info("receivable data detected for request[" + aRequest.getID() + "] data[" + dataName
                        + "] data-status[" + dataStatus + "] pool-free[" + free + "]");
                    if (pool.free() > 0)
                    {
                        // in case of still free space of the pool register the new job-data document for download
                        pool.pushDownloadTask(new JobDataRequestDownloadTask(aRequest.getID(), dataName, targetDataURI));
                        log.info("request[" + aRequest.getID() + "] data[" + dataName + "] pushed to pool");
                    }
                    else
                    {
                        log.warn("pool is full");
                    }
                }
            }
        }
        catch (Throwable t)
        {
            log.warn("cannot schedule request[" + aRequest.getID() + "] data[" + dataName + "] data-status["
                + dataStatus + "]: ", t);
        }
    }
    
    /**
     * Used to resolve the locator of the target request; it must be set before scheduling.
     */
    public void setLocatorProvider(LocatorProvider aLocatorProvider)
    {
        locatorProvider = aLocatorProvider;
    }
    
    /**
     * Supplies the job-data-request-service of the target application for a located request; it
     * must be set before scheduling.
     */
    public void setTargetFactory(TargetFactory<JobDataRequestBody, JobDataRequestService> aTargetFactory)
    {
        targetFactory = aTargetFactory;
    }
    
}
