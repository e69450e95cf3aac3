/*
 * Checked base exception for the input layer; each constructor passes message and cause straight
 * to Exception, so subclasses can supply fixed messages.
 */
package de.welreren.eoms.input.exception;

public class EOMSInputException extends Exception {

	private static final long serialVersionUID = 1L;

	public EOMSInputException() {
		super();
	}

	public EOMSInputException(final String aMessage) {
		super(aMessage);
	}

	public EOMSInputException(final Throwable aThrowable) {
		super(aThrowable);
	}

	public EOMSInputException(final String aMessage, final Throwable aThrowable) {
		super(aMessage, aThrowable);
	}

}
