/*
 * Gives file: URIs that point at the real local location of a request's file. The directory comes
 * from the runtime's RequestHomeDirService, so unlike the other publishers the path includes the
 * user.
 */
package de.welreren.eoms.input.service.request;

import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.RequestRuntime;

import java.io.File;
import java.net.URI;

public class RequestHomeDirPublisherFile implements RequestHomeDirPublisher {
	
	private RequestRuntime runtime;
	
	@Override
	public URI createPublicURI(RequestHomeDir aHomeDir, String aFileName) throws Exception {
		// runtime must be set, through setRuntime or createNew, before this is called.
		File homeDir = this.runtime.getRequestHomeDirService().localize(aHomeDir);
		File dataFile = new File(homeDir, aFileName);
		return dataFile.toURI();
	}
	
	public void setRuntime(RequestRuntime aRuntime) {
		this.runtime = aRuntime;
	}
	
	/**
	 * Factory for setting up a publisher in code, without a bean container.
	 */
	public static RequestHomeDirPublisherFile createNew(RequestRuntime aRuntime) {
		RequestHomeDirPublisherFile p = new RequestHomeDirPublisherFile(); 
		p.setRuntime(aRuntime);
		return p;
	}
}
