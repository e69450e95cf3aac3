/*
 * Persistence contract for target descriptors: insert, update, delete by ID, and selects by ID, by
 * status, by group or of all entries. Every method may throw any Exception, and
 * TargetDescriptorServiceImpl wraps these in EOMSInputException.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorStatus;

import java.util.List;

public interface TargetDescriptorDAO {

	void insert(TargetDescriptor aDescriptor) throws Exception;
	void delete(String aID) throws Exception;
	void update(TargetDescriptor aDescriptor) throws Exception;
	TargetDescriptor selectByID(String aID) throws Exception;
	List<TargetDescriptor> selectAll() throws Exception;
	List<TargetDescriptor> selectByStatus(TargetDescriptorStatus aStatus) throws Exception;
	List<TargetDescriptor> selectByGroup(String aGroup) throws Exception;
}
