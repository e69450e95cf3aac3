package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

/**
 * System Task Service
 * 
 */
public interface SystemService
{
	/**
	 * generate new ID
	 * 
	 * @return ID
	 * @throws EOMSInputException
	 */
	public String getNextID() throws EOMSInputException;
}
