/*
 * Stand-in for the spooler server (outside code that no registry serves): the services that the
 * project calls, working on a spool folder. A committed job waits, is processed (its data file is
 * read and a log written beside it) and ends finished, or in error when its data file is missing.
 * One info job holds one job.
 */
package de.welreren.spooler.server;

import com.lh.spooler.JobLocator;
import com.lh.spooler.SpoolJob;

import de.welreren.spooler.service.input.SpoolJobProducerSessionService;
import de.welreren.spooler.ws.job.JobEndpoint;
import de.welreren.spooler.ws.job.JobEndpointData;
import de.welreren.spooler.ws.job.JobEnumeration;
import de.welreren.spooler.ws.job.JobService;
import de.welreren.spooler.ws.security.OMSSpoolerAuthenticationService;
import de.welreren.spooler.ws.security.OMSSpoolerSessionToken;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.util.FileSystemUtils;

public class Spooler implements JobService, OMSSpoolerAuthenticationService, SpoolJobProducerSessionService {

	public static final String LOG_NAME = "job.log";

	private final File spoolDir;
	private final String user;
	private final String password;
	private final long runMillis;
	private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
	private final Set<JobLocator> allocated = Collections.synchronizedSet(new HashSet<JobLocator>());
	private final Map<JobLocator, Job> jobs = Collections.synchronizedMap(new HashMap<JobLocator, Job>());
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private final ScheduledExecutorService runner = Executors.newSingleThreadScheduledExecutor();

	private static class Job {
		final JobLocator locator;
		final String name;
		final Map<String, String> variables;
		volatile int state = SpoolJob.STATE_WAITING;

		Job(JobLocator aLocator, String aName, Map<String, String> aVariables) {
			locator = aLocator;
			name = aName;
			variables = aVariables;
		}
	}

	/** aRunMillis: how long a job waits and how long it is processed */
	public Spooler(File aSpoolDir, String aUser, String aPassword, long aRunMillis) {
		spoolDir = aSpoolDir;
		user = aUser;
		password = aPassword;
		runMillis = aRunMillis;
	}

	public File getJobDir(JobLocator aLocator) {
		return new File(spoolDir, aLocator.toString());
	}

	// -- producer sessions

	public JobLocator allocate() {
		long info = ids.incrementAndGet();
		JobLocator locator = new JobLocator(info, ids.incrementAndGet());
		allocated.add(locator);
		return locator;
	}

	public void commit(final JobLocator aLocator, String aName, Map<String, String> aVariables) {
		if (!allocated.remove(aLocator))
			throw new IllegalStateException("job[" + aLocator + "] is not allocated");
		final Job job = new Job(aLocator, aName, new HashMap<String, String>(aVariables));
		jobs.put(aLocator, job);
		runner.schedule(new Runnable() {
			public void run() {
				job.state = SpoolJob.STATE_PROCESSING;
				runner.schedule(new Runnable() {
					public void run() {
						process(job);
					}
				}, runMillis, TimeUnit.MILLISECONDS);
			}
		}, runMillis, TimeUnit.MILLISECONDS);
	}

	public void rollback(JobLocator aLocator) {
		allocated.remove(aLocator);
		FileSystemUtils.deleteRecursively(getJobDir(aLocator));
	}

	private void process(Job aJob) {
		File dir = getJobDir(aJob.locator);
		File data = new File(dir, aJob.name);
		boolean ok = data.isFile();
		dir.mkdirs();
		try (Writer log = new FileWriter(new File(dir, LOG_NAME))) {
			log.write("job " + aJob.locator + " data " + aJob.name + (ok ? " " + data.length() + " bytes" : " missing")
					+ " variables " + aJob.variables + "\n");
			log.write(ok ? "printed\n" : "not printed\n");
		} catch (IOException e) {
			ok = false;
		}
		aJob.state = ok ? SpoolJob.STATE_FINISHED : SpoolJob.STATE_ERROR;
	}

	// -- login

	public OMSSpoolerSessionToken authenticate(UsernamePasswordAuthenticationToken aToken) {
		if (!user.equals(aToken.getName()) || !password.equals(String.valueOf(aToken.getCredentials())))
			throw new BadCredentialsException("bad spooler credentials for user[" + aToken.getName() + "]");
		String session = UUID.randomUUID().toString();
		sessions.add(session);
		return new OMSSpoolerSessionToken(user, session);
	}

	public boolean isSession(String aUser, String aSession) {
		return user.equals(aUser) && sessions.contains(aSession);
	}

	// -- job web service

	/** the jobs of an info job for an info job locator, else the job itself */
	public Collection<JobEndpoint> getEndpoints(JobLocator aLocator) throws Exception {
		Collection<JobEndpoint> result = new ArrayList<JobEndpoint>();
		synchronized (jobs) {
			for (Job next : jobs.values()) {
				boolean match = aLocator.isInfoJobLocator() ? next.locator.getInfoJobID() == aLocator.getInfoJobID()
						: next.locator.equals(aLocator);
				if (match)
					result.add(endpoint(next));
			}
		}
		return result;
	}

	private static JobEndpointData file(File aFile) throws Exception {
		return aFile.isFile() ? new JobEndpointData(aFile.getName(), aFile.toURI().toURL()) : null;
	}

	private JobEndpoint endpoint(Job aJob) throws Exception {
		File dir = getJobDir(aJob.locator);
		int state = aJob.state;
		Collection<JobEndpointData> logs = new ArrayList<JobEndpointData>();
		if (state == SpoolJob.STATE_FINISHED || state == SpoolJob.STATE_ERROR)
			logs.add(file(new File(dir, LOG_NAME)));
		return new JobEndpoint(new JobEnumeration(aJob.locator, state, aJob.variables), file(new File(dir, aJob.name)), logs);
	}
}
