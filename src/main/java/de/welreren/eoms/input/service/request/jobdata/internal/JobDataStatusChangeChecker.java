package de.welreren.eoms.input.service.request.jobdata.internal;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.service.request.jobdata.InvalidJobDataStatusException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of a job-data status change transition checker.
 * <ul>
 *   <li>A job-data document cannot change its status if it is 'CANCELLED'</li>
 *   <li>A job-data document cannot change its status if it is 'TRANSFERING'</li>
 *   <li>A job-data document cannot change its status if it is 'TRANSFERRED'</li>
 *   <li>A job-data document cannot keep its current status</li>
 *   <li>A job-data document MAY NOT set its status to 'NEW' if it was 'RECEIVING' before</li>
 *   <li>A job-data document MAY NOT set its status to 'NEW' or 'RECEIVING' if it was 'RECEIVED' before</li>
 * </ul>
 * !!! not thread safe !!! 
 * 
 */
public class JobDataStatusChangeChecker
{
    // maps the current status to the blocked new statuses  
    private Map<JobDataStatus, Set<JobDataStatus>> map;
        
    /**
     * start-up checker
     */
    public void start()
    {
        // start must run before the first check, because until then the map is null and every
        // check that reaches the lookup throws. Each call rebuilds the map.
        map = new HashMap<JobDataStatus, Set<JobDataStatus>>();
        
        // Only RECEIVING and RECEIVED get entries. NEW has none, so a change from NEW to any
        // different status is accepted.
        Set<JobDataStatus> blocked = new HashSet<JobDataStatus>();
        map.put(JobDataStatus.RECEIVING, blocked);
        blocked.add(JobDataStatus.NEW);
        blocked.add(JobDataStatus.RECEIVING);
        
        // From RECEIVED, only statuses outside this set pass. For example, RECEIVED -> TRANSFERING
        // is accepted, while RECEIVED -> RECEIVING throws.
        blocked = new HashSet<JobDataStatus>();
        map.put(JobDataStatus.RECEIVED, blocked);
        blocked.add(JobDataStatus.NEW);
        blocked.add(JobDataStatus.RECEIVING);
        blocked.add(JobDataStatus.RECEIVED);
    }
        
    /**
     * stop the job data status change checker
     */
    public void stop()
    {
    }

    
    /**
     * check if a job-data document is allowed to change from its current to a new desired status
     * @param aCurrent current status
     * @param aNew new desired status
     * @throws InvalidJobDataStatusException if change of job-data-status has been recognized to be not valid
     */
    public void checkJobDataStatusChange(JobDataStatus aCurrent, JobDataStatus aNew) throws InvalidJobDataStatusException
    {
        // current 'CANCELLED' -> no change is allowed
        if (JobDataStatus.CANCELLED.equals(aCurrent)) throw new InvalidJobDataStatusException(aCurrent + " -> " + aNew);

        // current 'TRANSFERING' -> no change is allowed
        if (JobDataStatus.TRANSFERING.equals(aCurrent)) throw new InvalidJobDataStatusException(aCurrent + " -> " + aNew);

        // current 'TRANSFERRED' -> no change is allowed
        if (JobDataStatus.TRANSFERRED.equals(aCurrent)) throw new InvalidJobDataStatusException(aCurrent + " -> " + aNew);
 
        // no status switching to the same status
        if (aCurrent.equals(aNew)) throw new InvalidJobDataStatusException(aCurrent + " -> " + aNew);
        
        // now all blocked transitions are checked
        Set<JobDataStatus> blocked = map.get(aCurrent);
        // A current status without an entry skips this step, leaving only the terminal and
        // same-status rules. A null current status throws a NullPointerException at the
        // same-status check, not InvalidJobDataStatusException.
        if (blocked != null && blocked.contains(aNew)) throw new InvalidJobDataStatusException(aCurrent + " -> " + aNew);
   }
        
}
