/*
 * Stand-in for the spooler's login service (outside code that no registry serves): checks a user
 * and password and hands out a session token.
 */
package de.welreren.spooler.ws.security;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

public interface OMSSpoolerAuthenticationService {

	OMSSpoolerSessionToken authenticate(UsernamePasswordAuthenticationToken aToken);
}
