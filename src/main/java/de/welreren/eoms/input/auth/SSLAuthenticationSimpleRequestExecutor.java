/*
 * Extends Spring Security's authenticating HTTP invoker request executor with an optional SSL
 * setup. The setters collect validation, trust store and protocol settings, so they must run
 * before start(). start() passes these settings to an SSLEnvironmentBooter and boots it only when
 * initSSLEnvironment is true. Blank strings given to the string setters are ignored, which keeps
 * the earlier value or the default.
 */
package de.welreren.eoms.input.auth;

import de.welreren.eoms.input.ssl.SSLEnvironmentBooter;

import java.io.File;

import org.springframework.security.remoting.httpinvoker.AuthenticationSimpleHttpInvokerRequestExecutor;

/**
 * Authenticating http invoker request executor with optional ssl environment
 * setup.
 * 
 */
public class SSLAuthenticationSimpleRequestExecutor extends
		AuthenticationSimpleHttpInvokerRequestExecutor {

	private boolean initSSLEnvironment;

	private boolean sslValidation = true;

	private String sslTrustStoreFilename;

	private String sslTrustStorePassword;

	private String sslProtocols = "TLSv1.2,TLSv1.3";

	public void start() throws Exception {
		if (this.initSSLEnvironment) {
			try {
				SSLEnvironmentBooter booter = new SSLEnvironmentBooter()
						.withValidation(this.sslValidation)
						.withTrustStorePassword(this.sslTrustStorePassword)
						.withCustomProtocols(this.sslProtocols);
				// withTrustStoreFile is only called when a filename was given.
				booter = this.sslTrustStoreFilename != null ? booter.withTrustStoreFile(new File(
						this.sslTrustStoreFilename)) : booter;
				booter.boot();
			} catch (Exception e) {
				// Any failure while booting is rethrown unchecked, so start() fails as a whole.
				throw new RuntimeException("can't boot ssl-environment", e);
			}
		}
	}

	public void stop() throws Exception {
		// nothing
	}

	public void setInitSSLEnvironment(boolean aInitSSLEnvironment) {
		this.initSSLEnvironment = aInitSSLEnvironment;
	}

	public void setSslValidation(boolean aSslValidation) {
		this.sslValidation = aSslValidation;
	}

	public void setSslTrustStoreFilename(String aSslTrustStoreFilename) {
		if (aSslTrustStoreFilename.trim().length() > 0)
			this.sslTrustStoreFilename = aSslTrustStoreFilename;
	}

	public void setSslTrustStorePassword(String aSslTrustStorePassword) {
		if (aSslTrustStorePassword.trim().length() > 0)
			this.sslTrustStorePassword = aSslTrustStorePassword;
	}

	public void setSslProtocols(String aSslProtocols) {
		if (aSslProtocols.trim().length() > 0)
			this.sslProtocols = aSslProtocols;
	}

}
