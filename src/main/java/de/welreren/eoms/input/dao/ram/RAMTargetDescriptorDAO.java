/*
 * Keeps target descriptors in the shared in-memory map and adds status and group queries, each a
 * full scan of the stored values that builds a fresh list. Start and stop only log.
 */
package de.welreren.eoms.input.dao.ram;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorStatus;
import de.welreren.eoms.input.service.target.TargetDescriptorDAO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RAMTargetDescriptorDAO
		extends AbstractRAMDAO<TargetDescriptor>
		implements TargetDescriptorDAO
{

	private static Log log = LogFactory.getLog("eoms.input.dao.ram.target-descriptor-dao");

	@Override
	protected Log log() {
		return log;
	}

	// >>> Initialization
	// -----------------------------------------------------------------------------------------------------

	public void start() throws Exception {
		log.info("started");
	}

	public void stop() {
		log.info("stopped");
	}

	// <<< Initialization
	// -----------------------------------------------------------------------------------------------------

	public List<TargetDescriptor> selectByStatus(TargetDescriptorStatus aStatus) throws Exception {

		// Unlike the request stores, a null status is rejected with an IllegalArgumentException
		// rather than answered with an empty list.
		if (aStatus == null) {
			throw new IllegalArgumentException("status can not be null");
		}

		List<TargetDescriptor> list = new ArrayList<TargetDescriptor>();
		Iterator<TargetDescriptor> it = map.values().iterator();
		while (it.hasNext()) {
			TargetDescriptor descriptor = it.next();
			if (aStatus.equals(descriptor.getStatus())) {
				list.add(descriptor);
			}
		}
		return list;
	}

	public List<TargetDescriptor> selectByGroup(String aGroup) throws Exception {

		List<TargetDescriptor> list = new ArrayList<TargetDescriptor>();
		Iterator<TargetDescriptor> it = map.values().iterator();
		while (it.hasNext()) {
			TargetDescriptor descriptor = it.next();
			// A null group matches only descriptors whose group is also null; a non-null group
			// matches by equals, so a group "a" never matches a descriptor without a group.
			if (aGroup == null && descriptor.getGroup() == null) {
				list.add(descriptor);
			}
			else if (aGroup != null && aGroup.equals(descriptor.getGroup())) {
				list.add(descriptor);
			}
		}
		return list;
	}

}
