/*
 * Stand-in for the spooler web service's endpoint file (outside code that no registry serves):
 * a file's name and the URL it is read from.
 */
package de.welreren.spooler.ws.job;

import java.io.Serializable;
import java.net.URL;

public class JobEndpointData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final URL url;

	public JobEndpointData(String aName, URL aUrl) {
		name = aName;
		url = aUrl;
	}

	public String getName() {
		return name;
	}

	public URL getUrl() {
		return url;
	}
}
