/*
 * Stand-in for the spooler's session token (outside code that no registry serves): an
 * authenticated user of the spooler with the session id that its login handed out.
 */
package de.welreren.spooler.ws.security;

import java.util.Collections;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

public class OMSSpoolerSessionToken extends AbstractAuthenticationToken {
	private static final long serialVersionUID = 1L;

	private final String user;
	private final String sessionID;

	public OMSSpoolerSessionToken(String aUser, String aSessionID) {
		super(Collections.<GrantedAuthority>emptyList());
		user = aUser;
		sessionID = aSessionID;
		setAuthenticated(true);
	}

	public String getSessionID() {
		return sessionID;
	}

	@Override
	public Object getCredentials() {
		return sessionID;
	}

	@Override
	public Object getPrincipal() {
		return user;
	}
}
