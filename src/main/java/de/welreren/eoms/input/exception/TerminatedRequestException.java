/*
 * Checked input exception whose message names the request ID as "request[id] is terminated".
 */
package de.welreren.eoms.input.exception;

public class TerminatedRequestException extends EOMSInputException {

	private static final long serialVersionUID = 1L;

	public TerminatedRequestException(String aID) {
		super("request[" + aID + "] is terminated");
	}

}
