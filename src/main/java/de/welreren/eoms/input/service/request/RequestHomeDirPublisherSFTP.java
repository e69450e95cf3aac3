/*
 * Builds sftp URIs from a configured host and port, defaulting to localhost and 22, with the path
 * /userSubDir/dir/fileName. The user name is not part of the path, and start and stop do nothing.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;

import java.net.URI;

public class RequestHomeDirPublisherSFTP implements RequestHomeDirPublisher {
	
	private String host = "localhost";
	private int port = 22;
	
	@Override
	public URI createPublicURI(RequestHomeDir aHomeDir, String aFileName) throws Exception {
		// The multi-argument URI constructor quotes characters that are illegal in a path; there
		// is no user info, query or fragment.
		return new URI("sftp", null, this.host, this.port, "/" + aHomeDir.userSubDir + "/" + aHomeDir.dir + "/" + aFileName, null, null);
	}

	public void start() throws Exception { }
	
	public void stop() { }
	
	public void setPort(int aPort) {
		this.port = aPort;
	}
	
	public void setHost(String aHost) {
		this.host = aHost;
	}
}
