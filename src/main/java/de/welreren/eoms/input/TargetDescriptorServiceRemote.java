package de.welreren.eoms.input;

import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.List;

import org.springframework.security.access.annotation.Secured;

/**
 * TargetDescriptor Service for remote connections
 * 
 */
public interface TargetDescriptorServiceRemote
{
	/**
	 * Register a new online TargetDescriptor
	 * 
	 * @param aDesc
	 *          the TargetDescriptor
	 * @return the added TargetDescriptor
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS_ADMIN" })
	public TargetDescriptor add( TargetDescriptor aDesc ) throws EOMSInputException;

	/**
	 * unregister a TargetDescriptor
	 * 
	 * @param aID
	 *          the TargetDescriptor ID
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS_ADMIN" })
	public void remove( String aID ) throws EOMSInputException;

	/**
	 * get a specific TargetDescriptor (Online and Offline)
	 * 
	 * @param aID
	 *          the TargetDescriptor ID
	 * @return the TargetDescriptor, may be null
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS_ADMIN" })
	public TargetDescriptor getByID( String aID ) throws EOMSInputException;

	/**
	 * get all TargetDescriptors
	 * 
	 * @return a list of TargetDescriptors (may be empty)
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS_ADMIN" })
	public List<TargetDescriptor> getAll() throws EOMSInputException;

	/**
	 * get a list of TargetDescriptors filtered by status
	 * 
	 * @param aStatus
	 *          the required TargetDescriptor status
	 * @return a list of TargetDescriptor (may be empty)
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS_ADMIN" })
	public List<TargetDescriptor> getByStatus( TargetDescriptorStatus aStatus ) throws EOMSInputException;

	/**
	 * get a filtered list of TargetDescriptors by group
	 * 
	 * @param aGroup
	 *          the required TargetDescriptor group
	 * @return a list of TargetDescriptors (may be empty)
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS_ADMIN" })
	public List<TargetDescriptor> getByGroup( String aGroup ) throws EOMSInputException;

	/**
	 * update TargetDescriptor
	 * 
	 * @param aDesc
	 *          the TargetDescriptor to update
	 * @return the updated TargetDescriptor
	 * @throws EOMSInputException
	 */
	@Secured({ "ROLE_OMS_ADMIN" })
	public TargetDescriptor update( TargetDescriptor aDesc ) throws EOMSInputException;
}
