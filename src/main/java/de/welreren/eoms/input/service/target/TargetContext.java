/*
 * Holds, for one target, a lazily filled cache of Spring child contexts, one per request type,
 * each loaded from classpath XML with the shared application context as its parent. start must run
 * before getRequestContext because it creates the cache. stop closes and empties every cached
 * context. createRequestContext derives the file paths from the target URI type, fills in default
 * properties, applies them as placeholders and looks up the activator bean; if any step fails, it
 * closes this target's contexts.
 */
package de.welreren.eoms.input.service.target;

import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.exception.EOMSInputException;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;

public class TargetContext {
	private static Log log = LogFactory.getLog("eoms.input.service.target-context");
	/**
	 * Keyed by request type such as "submit". It stays null until start, so getRequestContext
	 * before start fails with a NullPointerException.
	 */
	private Map<String, ClassPathXmlApplicationContext> services;
	private final TargetDescriptor descriptor;
	private final ApplicationContext applicationContext;
	
	public TargetContext(TargetDescriptor aDescriptor, ApplicationContext aApplicationContext) {
		
		this.descriptor = aDescriptor;
		this.applicationContext = aApplicationContext;
	}
	
	/**
	 * The lock means two concurrent first calls for one type build only one context. A failed
	 * creation throws before anything is cached, so the next call tries again.
	 */
	public synchronized ClassPathXmlApplicationContext getRequestContext(String aRequest) throws EOMSInputException {
	
		ClassPathXmlApplicationContext ctx = this.services.get(aRequest);
		if (ctx == null) {
			ctx = this.createRequestContext(aRequest);
			this.services.put(aRequest, ctx);
		}
		return ctx;
	}
	
	protected ClassPathXmlApplicationContext createRequestContext(String aRequest) throws EOMSInputException {
		// The empty context assigned first gives the catch block something to close even when the
		// failure happens before the real context is built.
		ClassPathXmlApplicationContext targetCtx = new ClassPathXmlApplicationContext();
		try {
			// Worked example: URI type "Foo-Bar" and request "submit" give
			// "de/welreren/eoms/input/service/request/submit/foo/bar/foo.bar.submit.xml" and a
			// .properties file next to it with the same name. Every hyphen is replaced, not only
			// the first.
			String type = this.descriptor.getURI().type.toLowerCase();
			
			String contextFile = "de/welreren/eoms/input/service/request/" + aRequest + "/" +
			                     type.replace("-", "/") + "/" +
			                     type.replace("-", ".") + "." + aRequest + ".xml";
			targetCtx = new ClassPathXmlApplicationContext(new String[]{contextFile}, this.applicationContext);
			
			//configure request context
			PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
			cfg.setLocation(new ClassPathResource("de/welreren/eoms/input/service/request/" + aRequest + "/" +
                    type.replace("-", "/") + "/" +
                    type.replace("-", ".") + "." + aRequest + ".properties"));
			// Local properties, meaning the target URI properties set below, take precedence over
			// values from the properties file.
			cfg.setLocalOverride(true);
			
			Properties p = this.descriptor.getURI().properties;
			String value = p.getProperty("name");
			// A value of only whitespace counts as missing, so it is also replaced by the target
			// ID.
			if (value == null || value.trim().length() == 0) {
				log.warn("target-name is not defined - target-id[" + this.descriptor.getID() + "] will be used");
				p.setProperty("name", this.descriptor.getID());
			}
			value = p.getProperty("protract");
			if (value == null || value.trim().length() == 0) {
				log.warn("target-protract is not defined - default[20000] will be used");
				//default
				p.setProperty("protract", "20000");
			}
			// Placeholders in the loaded bean definitions are resolved with these merged
			// properties, including the two defaults filled in above.
			cfg.setProperties(p);
			//setting properties
			cfg.postProcessBeanFactory(targetCtx.getBeanFactory());
			
			
			//activate request service
			targetCtx.getBean("consumerContextActivator");
			
			return targetCtx;
		}
		catch (Throwable t) {
			// Closes the context that failed, which is not in the cache, then every request
			// context of this target, and empties the cache.
			targetCtx.close();
			this.stop();
			
			// An EOMSInputException is rethrown unchanged; any other throwable, including an
			// Error, is wrapped with a generic message.
			EOMSInputException e = (t instanceof EOMSInputException ? (EOMSInputException)t :
		    	                        new EOMSInputException("can not create new target-service context", t));
			throw e;
		}
	}
	
	public synchronized void start() throws Exception {
		
		// Creates the cache. Calling start again replaces it with a new empty map.
		this.services = new HashMap<String, ClassPathXmlApplicationContext>();
		log.info("started");
	}
	
	public synchronized void stop() {
		
		// Before start the cache is null and only the log line runs. A context that fails to close
		// is logged and the remaining ones are still closed.
		if (this.services != null) {
			for (ClassPathXmlApplicationContext next : this.services.values()) {
				try {
					if (next != null) next.close();
				}
				catch (Throwable t) {
					log.warn("can not stop target-service request context: " + t.getMessage());
				}
			}
			this.services.clear();
		}
		log.info("stopped");
	}
}
