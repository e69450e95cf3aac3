/*
 * In-memory request store for submit job request bodies, differing from its siblings only in the
 * named logger it returns.
 */
package de.welreren.eoms.input.dao.ram;

import de.welreren.eoms.input.SubmitJobRequestBody;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitJobRequestRAMDAO extends AbstractRequestRAMDAO<SubmitJobRequestBody> {

	private static Log log = LogFactory.getLog("eoms.input.dao.ram.submitjobrequest-dao");

	@Override
	protected org.apache.commons.logging.Log log() {
		return log;
	}

}
