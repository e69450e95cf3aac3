package de.welreren.eoms.input;

import java.io.Serializable;

/**
 * Request Home Dirs
 * 
 * <p>
 * user specific home directory of a request
 * </p>
 */
public class RequestHomeDir implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * the user name
	 */
	public final String user;

	/**
	 * the home dir for the request
	 */
	public final String dir;

	/**
	 * user subdir, may be set up by the application
	 */
	public final String userSubDir;

	/**
	 * constructor
	 * 
	 * @param aUser
	 *          the user name
	 * @param aDirectory
	 *          the home dir
	 * @param aUserSubDir
	 *          user additional subdir
	 */
	public RequestHomeDir( String aUser, String aDirectory, String aUserSubDir )
	{
		// All three fields are final and stored without checks, so any of them may be null.
		user = aUser;
		dir = aDirectory;
		userSubDir = aUserSubDir;
	}
}
