/*
 * Forwards create, delete and get calls for request home directories to an injected target service
 * and maps a home directory onto a path under a configured local work directory. Both setWorkDir
 * and setTarget must be called before start, which throws if either is missing. localize reads
 * only the work directory and the home directory's fields and never calls the target.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements create/delete operations delegates them to target service.
 * Helper methods localize requests services work directories.
 */
public class RequestHomeDirServiceProxy implements RequestHomeDirService {

	// ---------------------------------------VARIABLES
	private static Log log = LogFactory
			.getLog("eoms.input.service.request-home-dir-proxy");

	// ---------------------------------------PROPERTIES
	private File workDir;
	/**
	 * Receives every create, delete and get call unchanged; the proxy adds no checks of its own.
	 */
	private RequestHomeDirService target;

	public void setWorkDir(String aWorkDirPath) {
		workDir = new File(aWorkDirPath);
	}

	// ---------------------------------------DELEGATED METHODS
	public RequestHomeDir create(String aUserName, String aRequestID)
			throws EOMSInputException {

		return target.create(aUserName, aRequestID);
	}

	public boolean delete(String aUserName, String aRequestID)
			throws EOMSInputException {

		return target.delete(aUserName, aRequestID);
	}

	public RequestHomeDir get(String aUserName, String aRequestID)
			throws EOMSInputException {

		return target.get(aUserName, aRequestID);
	}

	// ---------------------------------------LIFECYLCE METHODS
	public void start() throws Exception {

		if (target == null) {
			throw new RuntimeException("target-service is not defined");
		}
		if (workDir == null) {
			throw new RuntimeException("work-dir is not defined");
		}

		log.info("started work-dir[" + workDir.getAbsolutePath() + "]");
	}

	public void stop() {

		log.info("stopped work-dir[" + workDir.getAbsolutePath() + "]");
	}

	// ---------------------------------------UTILITY METHODS
	public File localize(RequestHomeDir aHomeDir) {

		// Builds workDir/user/userSubDir/dir, so user "u1", sub dir "s" and dir "d" give
		// <workDir>/u1/s/d; java.io.File resolves the '/' separators.
		return new File(workDir, aHomeDir.user + "/" + aHomeDir.userSubDir
				+ "/" + aHomeDir.dir);
	}

	
	// ---------------------------------------INJECTIONS
	public void setTarget(RequestHomeDirService aTarget) {
		target = aTarget;
	}
}
