/*
 * Maps each user and request ID pair to a directory under a configured work directory and creates
 * or deletes it on disk. get only builds the RequestHomeDir descriptor; localize turns a
 * descriptor into a File; create and delete use both and then touch the file system. create and
 * delete are synchronized so that two calls cannot work on the same directory at once. start
 * requires a work directory, which must be set first.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.util.Files;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestHomeDirServiceImpl implements RequestHomeDirService {
	
	private static Log log = LogFactory.getLog("eoms.input.service.request-home-dir");
	
	private File workDir;
	/**
	 * Defaults to ".", which keeps request directories right under the user's directory.
	 */
	private String userSubDir = ".";
	
	public void start() throws Exception {
		if (this.workDir == null) {
			throw new Exception("no workDir");
		}
		log.info("started");
	}
	
	public void stop() {
		log.info("stopped");
	}
	
	@Override
	public synchronized RequestHomeDir create(String aUserName, String aRequestID) throws EOMSInputException {
		RequestHomeDir homeDir = this.get(aUserName, aRequestID);
		if (homeDir == null) {
			throw new EOMSInputException("got no request home dir for request[" + aRequestID + "]");
		}
		File dir = this.localize(homeDir);
		if (dir == null) {
			throw new EOMSInputException("can not localize request home dir for request[" + aRequestID + "]");
		}
		// Creating the same directory twice is an error, so existing data is never reused.
		if (dir.exists()) {
			throw new EOMSInputException("double creation of request home dir[" + dir + "] for request[" + aRequestID + "]");
		}
		// Creation is checked both through the mkdirs result and by a second exists check.
		if (!dir.mkdirs() || !dir.exists()) {
			throw new EOMSInputException("creation of request home dir[" + dir + "] failed for request[" + aRequestID + "]");
		}
		return homeDir;
	}
	
	@Override
	public synchronized boolean delete(String aUserName, String aRequestID) throws EOMSInputException {
		RequestHomeDir homeDir = this.get(aUserName, aRequestID);
		if (homeDir == null) {
			throw new EOMSInputException("got no request home dir for request[" + aRequestID + "]");
		}
		File dir = this.localize(homeDir);
		// Returns whatever Files.delete reports for the directory and its contents.
		return Files.delete(dir);
	}	
	
	@Override
	public RequestHomeDir get(String aUserName, String aRequestID) throws EOMSInputException {
		// Builds a fresh descriptor each time without touching the disk, so the directory need not
		// exist.
		return new RequestHomeDir(aUserName, aRequestID, this.userSubDir);
	}	

	@Override
	public File localize(RequestHomeDir aHomeDir) {
		// Path is workDir/user/userSubDir/dir. With the default "." for userSubDir it resolves to
		// workDir/user/./dir, which is the same place as workDir/user/dir.
		return new File(this.workDir, aHomeDir.user + "/" + aHomeDir.userSubDir + "/" + aHomeDir.dir);
	}
	
	public void setWorkDir(String aWorkDirPath) {
		this.workDir = new File(aWorkDirPath);
	}
	
	public void setUserSubDir(String aUserSubDirPath) {
		// Null or empty input falls back to "." so that the path in localize keeps a valid middle
		// segment.
		if (aUserSubDirPath == null || aUserSubDirPath.equals("")) {
			aUserSubDirPath = ".";
		}
		this.userSubDir = aUserSubDirPath;
	}
	
	
}
