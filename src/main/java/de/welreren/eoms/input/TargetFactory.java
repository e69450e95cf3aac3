package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

/**
 * Factory of targets for jobs.
 * 
 */
public interface TargetFactory<B extends RequestBody, T extends RequestService<B>> {

	/**
	 * get runtime by locator<br>
	 * instance returned is the best fit for the given locator <br>
	 * when no specific instance exists, default runtime instance is returned
	 * 
	 * @param aLocator
	 *            locator
	 * @return runtime
	 */
	public RequestRuntime<B, T> getRuntimeByLocator(EntityLocator aLocator)
			throws EOMSInputException ;

	/**
	 * get runtime by identifier
	 * 
	 * @param aRuntimeID
	 *            identifier
	 * @return runtime
	 */
	public RequestRuntime<B, T> getRuntimeByID(String aRuntimeID)
			throws EOMSInputException ;

	/**
	 * get target by identifier
	 * 
	 * @param aTargetID
	 *            identifier
	 * @return target
	 */
	public T getTargetByID(String aTargetID) throws EOMSInputException ;

	/**
	 * get target by locator.<br>
	 * when no specific runtime for the specified locator is present, default
	 * runtime is used.
	 * 
	 * @param aLocator
	 *            locator
	 * @return target
	 */
	public T getTargetByLocator(EntityLocator aLocator)
			throws EOMSInputException ;
}
