/*
 * Maps a request home directory and a file name inside it to a URI that clients can use.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;

import java.net.URI;

public interface RequestHomeDirPublisher {

	public URI createPublicURI(RequestHomeDir aHomeDir, String aFileName) throws Exception;
	
}
