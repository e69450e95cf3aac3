/*
 * Resolves, for one request type, the runtime and the request service of a target, found by ID or
 * by locator. Locator lookups use the locator's service field as the ID. getRuntimeByID asks the
 * injected TargetContextService for the target's context, takes that context's child context for
 * requestType, and returns its "consumerRuntime" bean; getTargetByID then takes the request
 * service from that runtime. setTargetContextService must be called before any lookup, or every
 * lookup fails on the null field.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.RequestBody;
import de.welreren.eoms.input.RequestRuntime;
import de.welreren.eoms.input.RequestService;
import de.welreren.eoms.input.TargetFactory;
import de.welreren.eoms.input.exception.EOMSInputException;

import org.apache.commons.logging.Log;
import org.springframework.context.ApplicationContext;

public abstract class AbstractTargetFactory<B extends RequestBody, T extends RequestService<B>> implements TargetFactory<B, T> {
	protected String requestType;  //jobdata, jobstatus, submit
	protected TargetContextService targetContextService;
	
	protected abstract Log log();
	
	public AbstractTargetFactory(String aRequestType) {
		this.requestType = aRequestType;
	}
	
	public void start() throws Exception {
		
		log().info("started");
	}
	
	public void stop() {
		
		log().info("stopped");
	}
	
	@Override
	public RequestRuntime<B, T> getRuntimeByLocator(EntityLocator aLocator) throws EOMSInputException {
		
		return this.getRuntimeByID(aLocator.service);
	}

	@SuppressWarnings("unchecked")
	@Override
	public RequestRuntime<B, T> getRuntimeByID(String aID) throws EOMSInputException {
		
		TargetContext targetContext = this.targetContextService.getByID(aID);
		ApplicationContext ctx = targetContext.getRequestContext(this.requestType);
		// The cast is not checked at runtime, so a "consumerRuntime" bean with other generic types
		// only fails later, where the caller uses the body or service type.
		return (RequestRuntime<B, T>)ctx.getBean("consumerRuntime");
	}

	@Override
	public T getTargetByID(String aID) throws EOMSInputException {
		
		return this.getRuntimeByID(aID).getRequestService();
	}

	@Override
	public T getTargetByLocator(EntityLocator aLocator) throws EOMSInputException {
		
		return this.getTargetByID(aLocator.service);
	}
	
	public void setTargetContextService(TargetContextService aTargetContextService) {
		
		this.targetContextService = aTargetContextService;
	}
}
