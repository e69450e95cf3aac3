package de.welreren.eoms.input.service.request.jobdata.internal;

/**
 * Pool for job-data download tasks.
 * A job-data download task is scheduled by the job-data-monitor to receive
 * job-data to the request service.
 *   
 */
public interface JobDataRequestDownloadPool
{
    /**
     * push a download task into the pool
     * @param task download task
     * @throws Exception error while pushing the download task into the pool
     * @return true if the download task was successfully put into pool, false if pool is full
     */
    public boolean pushDownloadTask(JobDataRequestDownloadTask task) throws Exception;

    /**
     * pop a download task from the pool
     * @throws Exception error while popping from the download pool
     * @return a download task for processing or null if pool is empty
     */
    public JobDataRequestDownloadTask popDownloadTask() throws Exception;
    
    /**
     * get the free space in the pool in number of elements
     * @return free space
     */
    public int free();
    
    /**
     * get the size of the pool in number of elements
     * @return number of elements
     */
    public int size();
}
