/*
 * Transactional service over the descriptor DAO. Reads run in read-only serializable transactions;
 * writes run in serializable read-write ones that roll back on runtime and input exceptions. add,
 * update and remove write through the DAO, then register a callback so that the matching created,
 * updated or deleted notification from the AbstractService base fires only after the transaction
 * commits; a rollback fires nothing. start resets every stored descriptor to OFFLINE directly
 * through the DAO, so it registers no notifications. DAO failures reach callers as
 * EOMSInputException.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorService;
import de.welreren.eoms.input.TargetDescriptorStatus;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.AbstractService;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * This class-level setting applies to every public method that does not declare its own.
 * rollbackFor adds EOMSInputException to the runtime exceptions, so a thrown input exception also
 * undoes the write.
 */
@Transactional(
		readOnly = false, 
		propagation = Propagation.REQUIRED,
		isolation = Isolation.SERIALIZABLE,
		rollbackFor={RuntimeException.class, EOMSInputException.class}
)
public class TargetDescriptorServiceImpl extends AbstractService<TargetDescriptor> implements TargetDescriptorService {
	private static Log log = LogFactory.getLog("eoms.input.service.target-descriptor");
	// Used only to turn transaction synchronization on before each write registers its
	// after-commit callback.
	private AbstractPlatformTransactionManager txManager;
	private SystemService systemService;
	private TargetDescriptorDAO dao;
	
	protected Log log() {
		
		return TargetDescriptorServiceImpl.log;
	}
	
	// Unlike update, this path leaves the updated timestamp untouched.
	public void start() throws Exception {
		
		List<TargetDescriptor> descriptors = this.dao.selectAll();
		for (TargetDescriptor next : descriptors) {
			next.setStatus(TargetDescriptorStatus.OFFLINE);
			this.dao.update(next);
		}
		
		log.info("started");
	}
	
	public void stop() {
		
		log.info("stopped");
	}
	
	public void setTransactionManager(AbstractPlatformTransactionManager aTxManager) {
		
		this.txManager = aTxManager;
	}
	
	public void setTargetDescriptorDAO(final TargetDescriptorDAO aTargetDescriptorDAO) {
		
		this.dao = aTargetDescriptorDAO;
	}
	
	public void setSystemService(SystemService aSystemService) {
		
		this.systemService = aSystemService;
	}
	
	public TargetDescriptor add(final TargetDescriptor aDescriptor) throws EOMSInputException {
		
		try {
		   // The ID always comes from the system service, replacing any ID the caller set. The
		   // status is forced to OFFLINE so that TargetContextService can later build a context
		   // for the new target.
		   aDescriptor.setID(this.systemService.getNextID());
		   aDescriptor.setCreated(new Date());
		   aDescriptor.setUpdated(new Date());
		   aDescriptor.setStatus(TargetDescriptorStatus.OFFLINE);
		   this.dao.insert(aDescriptor);
		   // The setting is made on the shared manager, so it also applies to every transaction
		   // the manager starts afterwards.
		   this.txManager.setTransactionSynchronization(AbstractPlatformTransactionManager.SYNCHRONIZATION_ON_ACTUAL_TRANSACTION);
		   // When no synchronization is active, for example when the call runs outside any
		   // transaction, the insert still happens but no created notification fires.
		   if (TransactionSynchronizationManager.isSynchronizationActive()) {
			   TransactionSynchronizationManager.registerSynchronization(
						new TransactionSynchronizationAdapter() {
							public void afterCompletion(int aStatus) {
								// Only a commit fires the notification; rolled-back or unknown
								// outcomes are ignored.
								if ( aStatus == TransactionSynchronization.STATUS_COMMITTED) {
									TargetDescriptorServiceImpl.log.info("created: " + aDescriptor.toString());
									TargetDescriptorServiceImpl.this.fireCreated(aDescriptor);
								}
							}
						}
	           );
		   }
		}
		catch (EOMSInputException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	
		// Returns the caller's own instance, now carrying its generated ID, timestamps and OFFLINE
		// status.
		return aDescriptor;
	}

	public void remove(final String aID) throws EOMSInputException {
		
		try {
		   // Reading first gives an unknown ID a clear error and keeps the full descriptor, so the
		   // notification after commit can carry it rather than only the ID.
		   final TargetDescriptor descriptor = this.dao.selectByID(aID);
		   if (descriptor == null) throw new EOMSInputException("unknown entry[" + aID + "]");
		   this.dao.delete(aID);
		   this.txManager.setTransactionSynchronization(AbstractPlatformTransactionManager.SYNCHRONIZATION_ON_ACTUAL_TRANSACTION);
		   if (TransactionSynchronizationManager.isSynchronizationActive()) {
			   TransactionSynchronizationManager.registerSynchronization(
						new TransactionSynchronizationAdapter() {
							public void afterCompletion(int aStatus) {
								if ( aStatus == TransactionSynchronization.STATUS_COMMITTED) {
									TargetDescriptorServiceImpl.log.info("deleted: " + descriptor.toString());
									TargetDescriptorServiceImpl.this.fireDeleted(descriptor);
								}
							}
						}
	           );
		   }
		}
		catch (EOMSInputException e) {
			// The unknown-entry error arrives here unwrapped. Since it is an EOMSInputException,
			// the rollback rule applies to it.
			throw e;
		}
		catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	public TargetDescriptor update(final TargetDescriptor aTargetDescriptor) throws EOMSInputException {
		try {
		  // The timestamp is set on the caller's object before the write, so the caller sees the
		  // new value even if the write then fails.
		  aTargetDescriptor.setUpdated(new Date());
		  this.dao.update(aTargetDescriptor);	
		  this.txManager.setTransactionSynchronization(AbstractPlatformTransactionManager.SYNCHRONIZATION_ON_ACTUAL_TRANSACTION);
		  if (TransactionSynchronizationManager.isSynchronizationActive()) {
			   TransactionSynchronizationManager.registerSynchronization(
						new TransactionSynchronizationAdapter() {
							public void afterCompletion(int aStatus) {
								if ( aStatus == TransactionSynchronization.STATUS_COMMITTED) {
									TargetDescriptorServiceImpl.log.info("updated: " + aTargetDescriptor.toString());
									// The notification carries the caller's object itself, so it
									// reflects the state of that object when the transaction
									// completes.
									TargetDescriptorServiceImpl.this.fireUpdated(aTargetDescriptor);
								}
							}
						}
	           );
		   }
		}
		catch (EOMSInputException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	
		return aTargetDescriptor;
	}

	
	// Replaces the class default with a read-only transaction. For an unknown ID, the result is
	// whatever the DAO's selectByID returns.
	@Transactional(
			readOnly = true, 
			propagation = Propagation.REQUIRED,
			isolation = Isolation.SERIALIZABLE,
			rollbackFor={RuntimeException.class, EOMSInputException.class}
	)
	public TargetDescriptor getByID(String aID) throws EOMSInputException {
		try {
			return this.dao.selectByID(aID);
		}
		catch (EOMSInputException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	@Transactional(
			readOnly = true, 
			propagation = Propagation.REQUIRED,
			isolation = Isolation.SERIALIZABLE,
			rollbackFor={RuntimeException.class, EOMSInputException.class}
	)
	public List<TargetDescriptor> getAll() throws EOMSInputException {
		try {
			// Same wrapping as getByID: input exceptions pass through, and anything else is
			// wrapped with its message.
			return this.dao.selectAll();
		}
		catch (EOMSInputException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	
	@Transactional(
			readOnly = true, 
			propagation = Propagation.REQUIRED,
			isolation = Isolation.SERIALIZABLE,
			rollbackFor={RuntimeException.class, EOMSInputException.class}
	)
	public List<TargetDescriptor> getByStatus(TargetDescriptorStatus aStatus) throws EOMSInputException {
		try {
			// The status is passed to the DAO unchanged; no null check is made here.
			return this.dao.selectByStatus(aStatus);
		}
		catch (EOMSInputException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}

	@Transactional(
			readOnly = true, 
			propagation = Propagation.REQUIRED,
			isolation = Isolation.SERIALIZABLE,
			rollbackFor={RuntimeException.class, EOMSInputException.class}
	)
	public List<TargetDescriptor> getByGroup(String aGroup) throws EOMSInputException {
		try {
			// The group string is passed to the DAO as given, so matching rules such as case are
			// left to the DAO.
			return this.dao.selectByGroup(aGroup);
		}
		catch (EOMSInputException e) {
			throw e;
		}
		catch (Throwable t) {
			throw new EOMSInputException(t.getMessage(), t);
		}
	}
}
