/*
 * Tests how SpoolerJobMapper folds spooler job states into one JobStatusCode, both for a list of
 * endpoints and for a single job. The helpers build endpoints from bare states, with no variables
 * and no endpoint data. As a result, only the states, and in one test the ignore variable, affect
 * the outcome.
 */
package de.welreren.eoms.input.service.request.spooler;

import static org.junit.Assert.assertEquals;

import com.lh.spooler.JobLocator;
import com.lh.spooler.SpoolJob;

import de.welreren.eoms.input.JobStatusCode;
import de.welreren.eoms.input.service.request.jobstatus.spooler.SpoolerJobMapper;
import de.welreren.spooler.ws.job.JobEndpoint;
import de.welreren.spooler.ws.job.JobEndpointData;
import de.welreren.spooler.ws.job.JobEnumeration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** SpoolerJobMapper's colour rules. */
public class SpoolerJobMapperTest {

	private final SpoolerJobMapper mapper = new SpoolerJobMapper();

	/**
	 * The first part of the locator is always 1, and aID is the second.
	 */
	private static JobEnumeration job(int aID, int aState, Map<String, String> aVariables) {
		return new JobEnumeration(new JobLocator(1, aID), aState, aVariables);
	}

	/**
	 * Endpoint i gets job id i and state aStates[i]; calling it with no states gives an empty
	 * list.
	 */
	private JobStatusCode map(int... aStates) {
		List<JobEndpoint> endpoints = new ArrayList<JobEndpoint>();
		for (int i = 0; i < aStates.length; i++)
			endpoints.add(new JobEndpoint(job(i, aStates[i], null), null, Collections.<JobEndpointData>emptyList()));
		return mapper.getJobStatus(endpoints).getCode();
	}

	@Test
	public void grayThenYellowThenRedThenGreen() {
		// An empty list maps to COMPLETE, and an error among finished jobs gives ERROR. A waiting
		// or processing job next to an error gives PROCESSING, so running states outweigh errors.
		assertEquals(JobStatusCode.COMPLETE, map());
		assertEquals(JobStatusCode.COMPLETE, map(SpoolJob.STATE_FINISHED));
		assertEquals(JobStatusCode.ERROR, map(SpoolJob.STATE_FINISHED, SpoolJob.STATE_ERROR));
		assertEquals(JobStatusCode.PROCESSING, map(SpoolJob.STATE_ERROR, SpoolJob.STATE_WAITING));
		assertEquals(JobStatusCode.PROCESSING, map(SpoolJob.STATE_ERROR, SpoolJob.STATE_PROCESSING));
	}

	@Test
	public void ignoredEndpointsDoNotCount() {
		List<JobEndpoint> endpoints = new ArrayList<JobEndpoint>();
		// With IGNORE_ENDPOINT_STATUS set to true, this endpoint's error is skipped, so the
		// finished endpoint alone decides the result: COMPLETE.
		endpoints.add(new JobEndpoint(job(1, SpoolJob.STATE_ERROR, Collections.singletonMap("IGNORE_ENDPOINT_STATUS", "true")), null,
				Collections.<JobEndpointData>emptyList()));
		endpoints.add(new JobEndpoint(job(2, SpoolJob.STATE_FINISHED, null), null, Collections.<JobEndpointData>emptyList()));
		assertEquals(JobStatusCode.COMPLETE, mapper.getJobStatus(endpoints).getCode());
	}

	@Test
	public void aSingleJobWaitsWhenYellow() {
		// A single waiting job maps to WAITING, whereas in a list a waiting job gives PROCESSING.
		// The cast on null picks the single-job overload, which returns UNKNOWN.
		assertEquals(JobStatusCode.WAITING, mapper.getJobStatus(job(1, SpoolJob.STATE_WAITING, null)).getCode());
		assertEquals(JobStatusCode.PROCESSING, mapper.getJobStatus(job(1, SpoolJob.STATE_PROCESSING, null)).getCode());
		assertEquals(JobStatusCode.ERROR, mapper.getJobStatus(job(1, SpoolJob.STATE_ERROR, null)).getCode());
		assertEquals(JobStatusCode.UNKNOWN, mapper.getJobStatus((JobEnumeration) null).getCode());
	}
}
