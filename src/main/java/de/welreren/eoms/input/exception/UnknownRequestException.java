/*
 * Signals a request ID that is not known, with the message "unknown request[id]".
 */
package de.welreren.eoms.input.exception;

public class UnknownRequestException extends EOMSInputException {

	private static final long serialVersionUID = 1L;

	public UnknownRequestException(String aID) {
		super("unknown request[" + aID + "]");
	}

}
