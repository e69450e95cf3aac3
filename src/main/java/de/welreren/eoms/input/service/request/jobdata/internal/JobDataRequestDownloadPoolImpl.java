package de.welreren.eoms.input.service.request.jobdata.internal;

import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Pool for job-data download tasks.
 * A job-data download task is scheduled by the job-data-monitor to receive
 * job-data to the request service.
 * It is a FIFO buffer. 
 *   
 */
public class JobDataRequestDownloadPoolImpl implements JobDataRequestDownloadPool
{
    private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-download-pool");
    
    private LinkedList<JobDataRequestDownloadTask> list = new LinkedList<JobDataRequestDownloadTask>();
    /**
     * Default capacity is 50 tasks and can be changed with setMaxSize.
     */
    private int maxSize = 50;
        
    /**
     * start the job-data download pool 
     */
    public void start()
    {
        log.info("started");
    }

    /**
     * stop the job-data download pool
     */
    public void stop()
    {
        log.info("stopped");
    }

    /**
     * push a download task into the pool
     * @param task download task
     * @throws Exception error while pushing the download task into the pool
     * @return true if the download task was successfully put into pool, false if pool is full
     */
    @Override
    public synchronized boolean pushDownloadTask(JobDataRequestDownloadTask task) throws Exception
    {
        // A full pool rejects instead of blocking. The caller gets false and the task is not kept.
        if (list.size() >= maxSize) return false;
        list.add(task);
        return true;
    }

    /**
     * pop a download task from the pool
     * @throws Exception error while popping from the download pool
     * @return a download task for processing or null if pool is empty
     */
    @Override
    public synchronized JobDataRequestDownloadTask popDownloadTask() throws Exception
    {
        // Checked first because removeFirst throws on an empty list; callers get null instead.
        if (list.isEmpty()) return null;
        // The oldest task leaves first, so tasks come out in the order they were pushed.
        return list.removeFirst();
    }
    
    /**
     * get the size of the pool in number of elements
     * @return number of elements
     */
    @Override
    public synchronized int size()
    {
        return list.size();
    }

    /**
     * get the free space in the pool in number of elements
     * @return free space
     */
    @Override
    public synchronized int free()
    {
        // This goes negative if maxSize is lowered below the current size. For example, 30 queued
        // with maxSize 10 gives -20, and push then rejects until fewer than 10 remain.
        return maxSize - list.size();
    }

    /**
     * set the maximum of entries in the pool
     * @param aMaxSize maximum number of entries
     */
    public void setMaxSize(int aMaxSize)
    {
        maxSize = aMaxSize;
    }

}
