/*
 * Keeps one TargetContext per target ID, creates it on first lookup and drops it when descriptor
 * events show the target offline or deleted. start boots the SSL environment, creates the map and
 * marks every stored descriptor OFFLINE. getByID then refuses to build a context for a descriptor
 * already marked online, starts a new context and marks the descriptor ONLINE. onEntityEvent stops
 * and removes contexts. start, stop, getByID and onEntityEvent all lock on this instance, so
 * creation and release never interleave.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.EntityEvent;
import de.welreren.eoms.input.EntityEventHandler;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetDescriptorService;
import de.welreren.eoms.input.TargetDescriptorStatus;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.ssl.SSLEnvironmentBooter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TargetContextService implements EntityEventHandler<EntityEvent<TargetDescriptor>>, ApplicationContextAware {
	private static Log log = LogFactory.getLog("eoms.input.service.target-context-service");
	private Map<String, TargetContext> targets;
	protected TargetDescriptorService targetDescriptorService;
	protected ApplicationContext applicationContext;
	
    /**
     * Boots SSL with validation on, no trust store file or password, and protocols limited to
     * TLSv1.2 and TLSv1.3. Any failure is rethrown unchecked and keeps its message.
     */
    private void startSSLEnvironment() throws Exception {
		
		try {
			new SSLEnvironmentBooter()
	            .withValidation(true)
	            .withTrustStoreFile(null)
	            .withTrustStorePassword(null)
	            .withCustomProtocols(new String[] {"TLSv1.2", "TLSv1.3"})
	            .boot();
		}
		catch(Exception e) {
	        throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	public synchronized void start() throws Exception {
		
		this.startSSLEnvironment();
		
		this.targets = new HashMap<String, TargetContext>();
		// The reset to OFFLINE is needed because getByID refuses to build a context for any
		// descriptor still marked online. A status left ONLINE in storage would otherwise block
		// that target until an update changes it.
		List<TargetDescriptor> descriptors = this.targetDescriptorService.getAll();
		for (TargetDescriptor next : descriptors) {
			next.setStatus(TargetDescriptorStatus.OFFLINE);
			this.targetDescriptorService.update(next);
		}
		
		log.info("started");
	}
	
	public synchronized void stop() {
		
		if (this.targets != null) {
			for(TargetContext next : this.targets.values()) {
				try {if (next != null) next.stop();}
				catch (Throwable t) {
					log.warn("can not stop target context: " + t.getMessage());
				}
			}
			this.targets.clear();
		}
		
		log.info("stopped");
	}

	public synchronized TargetContext getByID(String aID) throws EOMSInputException {
	
		// A cached context is returned without reading the descriptor, so its stored status is not
		// checked again.
		TargetContext ctx = this.targets.get(aID);
		if (ctx == null) {
		    try {
		    	 TargetDescriptor descriptor = this.targetDescriptorService.getByID(aID);
		    	 // An online status with no cached context is refused. An unknown ID whose lookup
		    	 // returns null fails here with a NullPointerException, which the catch wraps.
		    	 if(descriptor.getStatus().isOnline()) throw new EOMSInputException("can not create new target-context[" + aID + "] -> status[" + descriptor.getStatus() + "]");
		    	 
		    	 ctx = new TargetContext(descriptor, this.applicationContext);
		    	 ctx.start();
		    	 log.info("target-service[" + aID + "] context started");
		    	
		    	 // The context is cached before the status update is stored. If that update fails,
		    	 // the catch removes the context and stops it again, so the map does not keep a
		    	 // target whose ONLINE status was never saved.
		    	 descriptor.setStatus(TargetDescriptorStatus.ONLINE);
		    	 this.targets.put(aID, ctx);
		    	 this.targetDescriptorService.update(descriptor);
		    }
		    catch (Exception e) {
		    	// ctx is still null when the failure came before construction, so only the map
		    	// entry is removed. An EOMSInputException is also wrapped again here.
		    	this.targets.remove(aID);
		    	if (ctx != null) ctx.stop();
		    	
		    	throw new EOMSInputException(e);
			}
		}
		return ctx;
	}
	
	/**
	 * A null context, meaning none was cached for the ID, does nothing. Stop failures are only
	 * logged, so event handling continues.
	 */
	private void releaseContext(final String aID, TargetContext aTargetCtx) {
		try {		
			if (aTargetCtx != null) {
				try {aTargetCtx.stop(); log.info("target context[" + aID + "] stopped");}
				catch (Throwable t) {
					log.warn("can not stop target contexte[" + aID + "] : " + t.getMessage());
				}
			}
		}
		catch (Throwable e) {
			//ignored
		}
	}
	
	/**
	 * Event types other than UPDATED and DELETED are ignored.
	 */
	public synchronized void onEntityEvent(EntityEvent<TargetDescriptor> aEvent) {
		switch (aEvent.event) {
          // UPDATED releases the context only when the entity is no longer online. DELETED always
          // releases it.
          case EntityEvent.UPDATED:
        	  if (!aEvent.entity.getStatus().isOnline()) {
        		  TargetContext targetCtx = this.targets.remove(aEvent.entity.getID());
        		  this.releaseContext(aEvent.entity.getID(), targetCtx);
        	  }
          break;
          case EntityEvent.DELETED:
        	  TargetContext targetCtx = this.targets.remove(aEvent.entity.getID());
        	  this.releaseContext(aEvent.entity.getID(), targetCtx);
          break;
		}
	}
	
	public void setTargetDescriptorService(TargetDescriptorService aTargetDescriptorService) {
		
		this.targetDescriptorService = aTargetDescriptorService;
	}
	
	public void setApplicationContext(ApplicationContext aContext) throws BeansException {
		
		this.applicationContext = aContext;
		
	}
}
