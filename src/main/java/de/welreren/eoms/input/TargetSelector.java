package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.Map;

/**
 * select a default target
 * 
 */
public interface TargetSelector {

	/**
	 * get a default target
	 * 
	 * @param aParameters
	 *            to select
	 * @return descriptor of target
	 */
	public TargetDescriptor getTarget(Map<String, String> aParameters)
			throws EOMSInputException;

}
