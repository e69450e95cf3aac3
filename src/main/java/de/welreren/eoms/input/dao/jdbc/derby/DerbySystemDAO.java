/*
 * Reads and advances the guid counter in eoms_input_system through the inherited
 * SimpleJdbcTemplate; start and stop only log.
 */
package de.welreren.eoms.input.dao.jdbc.derby;

import de.welreren.eoms.input.dao.jdbc.AbstractJdbcDAO;
import de.welreren.eoms.input.service.system.SystemDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * derby implementation of {@link SystemDAO}
 */
public class DerbySystemDAO extends AbstractJdbcDAO implements SystemDAO {

	/** log */
	private static Log log = LogFactory.getLog("eoms.input.dao.derby.system-dao");
	
	public void start() throws Exception{
		log.info("started");
	}
	
	public void stop(){
		log.info("stopped");
	}
	
	@Override
	public long interval() throws Exception {
		return getTemplate().queryForLong("select guid_interval from eoms_input_system");
	}

	@Override
	public long next() throws Exception {
		// Returns the current guid_id and stores it plus guid_interval: with guid_id 100 and
		// interval 10, the call returns 100 and leaves 110 for the next caller.
		long interval = interval();
		long value = getTemplate().queryForLong("select guid_id from eoms_input_system for update");
		long updatedValue = value + interval;
		getTemplate().update("update eoms_input_system set guid_id=?", updatedValue);
		return value;
	}

}
