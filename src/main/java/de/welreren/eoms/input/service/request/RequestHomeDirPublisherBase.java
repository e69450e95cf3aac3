/*
 * Builds public URIs by joining a configured base with userSubDir, dir and the file name; the user
 * name is not part of the path.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;

import java.net.URI;

public class RequestHomeDirPublisherBase implements RequestHomeDirPublisher {

	private String base;
	
	@Override
	public URI createPublicURI(RequestHomeDir aHomeDir, String aFileName) throws Exception {
		return new URI(this.base + aHomeDir.userSubDir + "/" + aHomeDir.dir + "/" + aFileName);
	}
	
	public void setBase(String aBase) {
		// Makes sure there is exactly one separator before userSubDir: a base of "files" becomes
		// "files/". aBase must not be null.
		if (!aBase.endsWith("/")) {
			aBase += "/";
		}
		this.base = aBase;
	}
}
