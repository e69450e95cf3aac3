/*
 * Declares three time lookups that differ only in the Spring Security role they require: none,
 * ROLE_OMS or ROLE_OMS_ADMIN.
 */
package de.welreren.eoms.input;

import java.util.Date;

import org.springframework.security.access.annotation.Secured;

public interface TestService {
	
	public Date getTime() throws Exception;
	
	@Secured("ROLE_OMS")
	public Date getTimeUserSecured() throws Exception;
	
	@Secured("ROLE_OMS_ADMIN")
	public Date getTimeReallySecured() throws Exception;
}
