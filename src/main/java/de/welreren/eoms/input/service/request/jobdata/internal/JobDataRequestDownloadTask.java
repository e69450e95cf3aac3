package de.welreren.eoms.input.service.request.jobdata.internal;

import java.io.Serializable;
import java.net.URI;

/**
 * A job-data download task scheduled by the job-data-monitor to receive
 * job-data to the request service.
 *   
 */
public class JobDataRequestDownloadTask implements Serializable
{
    /**
     * Kept fixed so serialized tasks stay readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * create a job-data download task   
     * @param aRequestID request-id whose job-data is addressed
     * @param aName job-data name to be downloaded 
     * @param aURI URI of job-data document to be downloaded
     */
    public JobDataRequestDownloadTask(String aRequestID, String aName, URI aURI)
    {
        // The fields are final and set only here, so a task does not change after construction.
        // Null arguments are accepted and show as "null" in toString.
        requestID = aRequestID;
        name = aName;
        uri = aURI;
    }
    
    /**
     * request-id whose job-data is addressed
     */
    public final String requestID;
    
    /**
     * job-data name 
     */
    public final String name;
    
    /**
     * URI of job-data to be downloaded
     */
    public final URI uri;

    /**
     * represent the data-download-task as readable message
     */
    @Override
    public String toString()
    {
        return "request[" + requestID + "] job-data[" + name + "] uri[" + uri + "]"; 
    }
    
}
