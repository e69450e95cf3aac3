package de.welreren.eoms.input.service.request.jobdata.internal;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A job-data request monitor checks if there are incoming job-data related events for active requests.
 * The endpoint implementation schedules the download of job-data in state 'NEW' from the URI
 * resolved for the job-data target.
 * For details see AbstractJobDataRequestMonitor
 * 
 */
public class JobDataRequestMonitorEndpoint extends AbstractJobDataRequestMonitor
{
    private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-monitor-endpoint");
    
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
        // Declared outside the loop so the catch can log the job-data that was being processed
        // when the failure happened.
        JobDataStatus dataStatus = null;
        String name = null;
        String target = null;
        try
        {
            log.info("check request for receivable data [" + aRequest + "]");
            
            // check all job-data for new available documents
            for (JobData data : aRequest.getBody().getDataAsList())
            {
                //get job-data status
                dataStatus = data.getStatus();
                // get job data name
                name = data.getName();
                
                // get target of the job-data, resolved to the download URI via the hash-service
                target = data.getTarget();
                
                // check state of job-data to be 'NEW' -> corresponding data is not initiated for download
                if (dataStatus.equals(JobDataStatus.NEW))
                {
                    // job-data in state NEW -> job-data document has to be downloaded
                    long free = pool.free();
                    // free is read for this log only; the decision below reads the pool again.
                    log.info("receivable data detected for request[" + aRequest.getID() + "] data[" + name + "] data-status["
                        + dataStatus + "] data-target[" + target + "] pool-free[" + free + "]");
                    
                    // The job-data status is not changed here, so this method pushes the same
                    // job-data again on every pass while it remains NEW and the pool has room.
                    if (pool.free() > 0)
                    {
                        // in case of still free space of the pool register the new job-data document for download
                        pool.pushDownloadTask(new JobDataRequestDownloadTask(aRequest.getID(), name,
                            hashServiceURI.getByID(target).getValue()));
                        log.info("request[" + aRequest.getID() + "] data[" + name + "] pushed to pool");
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
            // Any failure ends the loop, including a null status or a target hash id that is
            // unknown. Later job-data of this request are then not scheduled until the next
            // pass.
            log.warn("cannot schedule request[" + aRequest.getID() + "] data[" + name + "] data-status["
                + dataStatus + "] data-target[" + target + "]: ", t);
        }
    }
    
}
