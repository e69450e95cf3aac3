/*
 * Builds ftp URIs from a configured host and port, defaulting to localhost and 21, with the path
 * /userSubDir/dir/fileName. The user name is not part of the path, and start and stop do nothing.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;

import java.net.URI;
import java.net.URL;

public class RequestHomeDirPublisherFTP implements RequestHomeDirPublisher {
	
	private String host = "localhost";
	private int port = 21;
	
	@Override
	public URI createPublicURI(RequestHomeDir aHomeDir, String aFileName) throws Exception {
		// The URL is built first and then turned into a URI, so both constructors' syntax checks
		// apply to the joined path.
		return new URL("ftp", this.host, this.port, "/" + aHomeDir.userSubDir + "/" + aHomeDir.dir + "/" + aFileName).toURI();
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
