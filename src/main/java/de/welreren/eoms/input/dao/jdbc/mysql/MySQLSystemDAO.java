package de.welreren.eoms.input.dao.jdbc.mysql;

import de.welreren.eoms.input.dao.jdbc.AbstractJdbcDAO;
import de.welreren.eoms.input.service.system.SystemDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sequence source backed by the eoms_input_system table, which is expected to hold exactly one
 * row.
 */
public class MySQLSystemDAO extends AbstractJdbcDAO implements SystemDAO {

	private static Log log = LogFactory.getLog("eoms.input.dao.mysql.system-dao");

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

	public long interval() throws Exception {
		return getTemplate().queryForLong("select guid_interval from eoms_input_system", new Object[] {});
	}

	/**
	 * MySQL does not support sequences -> emulate by
	 * <ul>
	 * <li>lock in "select for update" and return value</li>
	 * <li>update system table</li>
	 * </ul>
	 * Note: do not use this method outside a transaction, as else the lock is released immediately
	 */
	public long next() throws Exception {

		// The interval is read before the lock is taken, so only guid_id is held under "for
		// update".
		long interval = interval();
		// select/lock current value
		long value = getTemplate().queryForLong("select guid_id from eoms_input_system for update", new Object[] {});
		// calculate next value and update
		long updatedValue = value + interval;
		// No where clause, so every row is set; this relies on the table having a single row.
		getTemplate().update("update eoms_input_system set guid_id=?", new Object[] { Long.valueOf(updatedValue) });
		// Returns the value from before the increment: guid_id 1000 with interval 10 returns 1000
		// and stores 1010.
		return value;
	}

}
