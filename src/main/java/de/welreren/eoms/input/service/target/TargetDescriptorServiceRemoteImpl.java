/*
 * Exposes the descriptor operations to remote callers by passing each call unchanged to the
 * injected TargetDescriptorService. Transactions, ID generation and change notifications therefore
 * all come from that service. The delegate must be set through setService before any call; results
 * and exceptions pass through as they are.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorService;
import de.welreren.eoms.input.TargetDescriptorServiceRemote;
import de.welreren.eoms.input.TargetDescriptorStatus;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.List;

public class TargetDescriptorServiceRemoteImpl implements TargetDescriptorServiceRemote {
	private TargetDescriptorService service;

	public TargetDescriptor add(TargetDescriptor aDescriptor) throws EOMSInputException {
		
		// The returned descriptor is the one the service returns, carrying its generated ID and
		// OFFLINE status.
		return this.service.add(aDescriptor);
	}

	public void remove(String aID) throws EOMSInputException {
		
		this.service.remove(aID);
	}

	public TargetDescriptor update(TargetDescriptor aDescriptor) throws EOMSInputException {
		
		return this.service.update(aDescriptor);
	}

	public TargetDescriptor getByID(String aID) throws EOMSInputException {
		
		return this.service.getByID(aID);
	}

	public List<TargetDescriptor> getAll() throws EOMSInputException {
		
		return this.service.getAll();
	}
	
	public List<TargetDescriptor> getByStatus(TargetDescriptorStatus aStatus) throws EOMSInputException {
		
		return this.service.getByStatus(aStatus);
	}

	public List<TargetDescriptor> getByGroup(String aGroup) throws EOMSInputException {
		
		return this.service.getByGroup(aGroup);
	}
	
	public void setService(TargetDescriptorService aService) {
		
		this.service = aService;
	}
}
