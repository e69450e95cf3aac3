package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.io.File;

/**
 * Creates, finds, deletes and locates per-user, per-request data directories.
 */
public interface RequestHomeDirService {

	/**
	 * @return the request data home
	 */
	public RequestHomeDir create(String aUserName, String aRequestID) throws EOMSInputException;
	
	/**
	 * @return the request data home
	 */
	public RequestHomeDir get(String aUserName, String aRequestID) throws EOMSInputException;
	
	/**
	 * @return true, if the home dir and its content could be removed
	 */
	boolean delete(String aUserName, String aRequestID) throws EOMSInputException;
	
	/**
	 * Maps a home dir to its place on the local file system.
	 */
	public File localize(RequestHomeDir aHomeDir);
}
