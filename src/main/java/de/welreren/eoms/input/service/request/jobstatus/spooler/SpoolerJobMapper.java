/*
 * Reduces the spooler's per-endpoint job states to a single JobStatus. The collection path first
 * drops endpoints whose job asks to be ignored, then sorts the rest into GRAY, YELLOW, RED and
 * GREEN buckets. It takes the code from the highest-ranked bucket present, in the order gray,
 * yellow, red, green, and the details from that bucket's first endpoint. A separate overload maps
 * one JobEnumeration straight to a code. No state is kept between calls beyond the constant keys.
 */
package de.welreren.eoms.input.service.request.jobstatus.spooler;

import com.lh.spooler.util.SpoolerUtil;

import de.welreren.eoms.input.JobStatus;
import de.welreren.eoms.input.JobStatusCode;
import de.welreren.spooler.ws.job.JobEndpoint;
import de.welreren.spooler.ws.job.JobEnumeration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpoolerJobMapper
{
    private static String TRUE_VALUE = "TRUE";
    /**
     * Name of the job variable that excludes an endpoint from the decision when its value is TRUE
     * in any letter case.
     */
    private static String IGNORE_ENDPOINT_STATUS_VARIABLE_NAME = "IGNORE_ENDPOINT_STATUS";

    /**
     * Bucket keys used by map and getJobStatus; the same constants must be used on both sides.
     */
    private static String GRAY = "GRAY";
    private static String YELLOW = "YELLOW";
    private static String GREEN = "GREEN";
    private static String RED = "RED";

	/**
	 * filter
	 * @param aCollection Collection
	 */
    private Collection< JobEndpoint > filter(Collection< JobEndpoint > aCollection)
    {
        // A null input yields an empty list, so map and getJobStatus need no null check.
        List< JobEndpoint > list = new ArrayList<JobEndpoint>();
        if (aCollection != null)
        {
            for (JobEndpoint next : aCollection)
            {
                // ignore endpoint if: job variable IGNORE_ENDPOINT_STATUS=TRUE
                Map< String, String > vars = next.getJob().getVariables();
                String value = vars != null ? vars.get( IGNORE_ENDPOINT_STATUS_VARIABLE_NAME ) : null;
                // equalsIgnoreCase returns false for null, so a job without the variable (or with
                // no variables at all) is kept, while "true" or "True" drops it.
                if (TRUE_VALUE.equalsIgnoreCase(value))
                    continue;
                list.add( next );
            }
        }
        return list;
    }

	/**
	 * map
	 * @param aEndpoints Collection
	 */
    private Map< String, List< JobEndpoint > > map(Collection< JobEndpoint > aEndpoints)
    {
        Map< String, List< JobEndpoint > > map = new HashMap<String, List<JobEndpoint>>();
        for (JobEndpoint next : aEndpoints)
        {
            // Defaults to GREEN; the checks run gray, yellow, red, so a job reporting both gray
            // and red lands only in GRAY.
            String key = GREEN;
            if (next.getJob().isGray())
                key = GRAY;
            else
            if (next.getJob().isYellow())
                    key = YELLOW;
            else
            if (next.getJob().isRed())
                key = RED;
            // Buckets are created on first use and keep the input order, which decides which
            // endpoint describes the bucket.
            List< JobEndpoint > list = map.get( key );
            if (list == null)
                map.put( key, list = new ArrayList<JobEndpoint>() );
            list.add( next );
        }
        return map;
    }

	/**
	 * getStatusDetailsMessage
	 * @param aKey String
	 * @param aMap Map
	 */
    private String getStatusDetailsMessage(String aKey, Map< String, List< JobEndpoint > > aMap)
    {
        List< JobEndpoint > endpoints = aMap.get( aKey );
        endpoints = endpoints == null ? new ArrayList<JobEndpoint>() : endpoints;
        // Only the first endpoint of the bucket appears in the details; the others are not
        // described.
        JobEndpoint next = endpoints.isEmpty() ? null : endpoints.get(0);
        // The "unknown … job" text appears only when the key has no bucket, which the containsKey
        // checks in getJobStatus prevent.
        String message =
            next == null ? ("unknown " + aKey + " job") :
            ("job: " + next.getJob().getLocator() + " status: " + SpoolerUtil.getJobStateName(next.getJob().getStatus().intValue()) );
        return message;
    }

	/**
	 *
	 * @param aEndpoints Collection
	 */
    public JobStatus getJobStatus(Collection<JobEndpoint> aEndpoints)
    {
        JobStatus jobStatus = new JobStatus();
        // Example: with one RED and one YELLOW endpoint, YELLOW wins and the code is PROCESSING
        // with the yellow job's details. RED decides only when no gray or yellow endpoint remains.
        Map< String, List< JobEndpoint > > endpoints = map( filter(aEndpoints) );
        if ( endpoints.containsKey( GRAY ) )
        {
            jobStatus.setCode( JobStatusCode.PROCESSING );
            jobStatus.setDetails( getStatusDetailsMessage(GRAY, endpoints) );
        }
        else
        if ( endpoints.containsKey( YELLOW ) )
        {
            jobStatus.setCode( JobStatusCode.PROCESSING );
            jobStatus.setDetails( getStatusDetailsMessage(YELLOW, endpoints) );
        }
        else
        if ( endpoints.containsKey( RED ) )
        {
            jobStatus.setCode( JobStatusCode.ERROR );
            jobStatus.setDetails( getStatusDetailsMessage(RED, endpoints) );
        }
        else
        	if ( endpoints.containsKey( GREEN ) )
            {
                jobStatus.setCode( JobStatusCode.COMPLETE );
                jobStatus.setDetails( getStatusDetailsMessage(GREEN, endpoints) );
            }
        else
        {
            // Reached when nothing survives filtering, including null input or every endpoint
            // being ignored; this is reported as COMPLETE.
            jobStatus.setCode( JobStatusCode.COMPLETE );
            jobStatus.setDetails("can not find any job to make a decision -> GREEN");
        }
        return jobStatus;
    }

	/**
	 *
	 * @param aJobEnum JobEnumeration
	 */
    public JobStatus getJobStatus(JobEnumeration aJobEnum)
    {
        JobStatus jobStatus = new JobStatus();
        // Unlike the collection path, yellow maps to WAITING here, the checks run gray, yellow,
        // green, red, and a job matching none of them is UNKNOWN.
        if (aJobEnum != null)
        {
            if (aJobEnum.isGray())
                jobStatus.setCode( JobStatusCode.PROCESSING );
            else
            if (aJobEnum.isYellow())
                jobStatus.setCode( JobStatusCode.WAITING );
            else
            if (aJobEnum.isGreen())
                jobStatus.setCode( JobStatusCode.COMPLETE );
            else
            if (aJobEnum.isRed())
                jobStatus.setCode( JobStatusCode.ERROR );
            else
                jobStatus.setCode( JobStatusCode.UNKNOWN );
            // Details hold the spooler's name for the numeric job state.
            jobStatus.setDetails( SpoolerUtil.getJobStateName(aJobEnum.getStatus()) );
        }
        else
            jobStatus.setCode( JobStatusCode.UNKNOWN );
        return jobStatus;
    }
}
