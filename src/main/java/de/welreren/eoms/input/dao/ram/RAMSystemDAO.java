/*
 * Hands out IDs from an in-memory counter whose start value and step are set through setValue and
 * setInterval before use; start only logs both.
 */
package de.welreren.eoms.input.dao.ram;

import de.welreren.eoms.input.service.system.SystemDAO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RAMSystemDAO implements SystemDAO {

	public static Log log = LogFactory.getLog("eoms.input.dao.ram.system-dao");

	private long interval;
	private long value;

	public void setValue(long aValue) {
		this.value = aValue;
	}

	public void setInterval(long aInterval) {
		this.interval = aInterval;
	}

	public void start() throws Exception {
		log.info("started: value[" + value + "] interval[" + interval + "]");
	}

	public void stop() {
		log.info("stopped");
	}

	public long interval() throws Exception {
		return interval;
	}

	public long next() throws Exception {
		// Returns the value before advancing it: with value 100 and interval 10, successive calls
		// yield 100, then 110, then 120.
		long currentValue = value;
		value += interval;
		return currentValue;
	}

}
