/*
 * Hands out prefixed sequential IDs from blocks reserved through SystemDAO, without opening
 * transactions. start reads the block size and the first block, and getNextID serves values from
 * low up to top, fetching a new block once one runs out. All block state is changed only under the
 * instance lock.
 */
package de.welreren.eoms.input.service.system;

import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.exception.EOMSInputException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SystemService without transaction control.<br>
 */
public class SystemServiceDirect implements SystemService {

  private static Log log = LogFactory.getLog("eoms.input.service.system");
  
  private SystemDAO systemDAO;
  private String prefix;
  private long low;
  private long top;
  private long interval;
  
  /*----------------------------------------- methods -----------------------------------------*/

  /**
   * Start the service.
   */
  public void start() throws Exception {
    synchronized (this) {
      interval = systemDAO.interval();
      low = systemDAO.next();
      top = low + interval;
    }
    // A null prefix becomes empty; any other prefix is trimmed.
    prefix = (prefix == null ? "" : prefix.trim());
    log.info("started: prefix[" + prefix + "]");
  }

  public void stop() {
    log.info("stopped");
  }

  public void setSystemDAO(SystemDAO aSystemDAO) {
    systemDAO = aSystemDAO;
  }

  public void setPrefix(String aPrefix) {
    prefix = aPrefix;
  }

  /**
   * Get a next free ID.
   * @return - the prefixed next ID
   */
  @Override
  public String getNextID() throws EOMSInputException {
    try {
      long value;
      synchronized (this) {
        // An exhausted block triggers a new reservation; for example, with interval 100 and next
        // returning 500, this instance serves IDs 500 to 599 and then fetches again.
        if (low == top) {
          low = systemDAO.next();
          top = low + interval;
        }
        value = low++;
      }
      return prefix + value;
    } catch (EOMSInputException e) {
      throw e;
    } catch (Throwable t) {
      throw new EOMSInputException("can not generate next ID", t);
    }
  }
}
