/*
 * Allocates IDs in blocks like the direct service, but each SystemDAO read runs in its own new
 * serializable, read-write transaction from the configured transaction manager. The transaction is
 * committed on success and rolled back on failure. start must run, with the transaction manager
 * and DAO set, before getNextID, which reuses the interval read there. Block state is guarded by
 * the instance lock, so concurrent callers of this instance never receive the same value.
 */
package de.welreren.eoms.input.service.system;

import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.exception.EOMSInputException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class SystemServiceImpl implements SystemService {

  private static Log log = LogFactory.getLog("eoms.input.service.system");
  
  private AbstractPlatformTransactionManager txManager;
  private SystemDAO systemDAO;
  private String prefix;
  private long low;
  private long top;
  private long interval;
  
  /*----------------------------------------- methods -----------------------------------------*/

  public void setTransactionManager(AbstractPlatformTransactionManager aTxManager) {
    txManager = aTxManager;
  }

  /**
   * Start the service.
   */
  public void start() throws Exception {
    synchronized (this) {
      DefaultTransactionDefinition def = new DefaultTransactionDefinition();
      // REQUIRES_NEW suspends any caller transaction, so the block reservation commits on its own,
      // and a later rollback by the caller does not undo it.
      def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
      def.setIsolationLevel(Isolation.SERIALIZABLE.value());
      def.setReadOnly(false);
      TransactionStatus status = txManager.getTransaction(def);
      try {
        interval = systemDAO.interval();
        low = systemDAO.next();
        top = low + interval;
        txManager.commit(status);
      } catch (Exception e) {
        txManager.rollback(status);
        throw e;
      }
    }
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
        // A new block is fetched only when low reaches top; a failed fetch is rolled back,
        // rethrown, and then wrapped by the outer catch into EOMSInputException.
        if (low == top) {
          DefaultTransactionDefinition def = new DefaultTransactionDefinition();
          def.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
          def.setIsolationLevel(Isolation.SERIALIZABLE.value());
          def.setReadOnly(false);
          TransactionStatus status = txManager.getTransaction(def);
          try {
            low = systemDAO.next();
            top = low + interval;
            txManager.commit(status);
          } catch (Exception e) {
            txManager.rollback(status);
            throw e;
          }
        }
        // The post-increment returns the current low and advances it; with low 500 and top 600,
        // this yields prefix plus 500 and leaves low at 501.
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
