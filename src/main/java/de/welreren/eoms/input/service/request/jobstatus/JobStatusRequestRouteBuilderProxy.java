/*
 * Sets up a Camel route, created by Spring, that reads exchanges from the SEDA queue for
 * job-status requests. Its processor does nothing, so each exchange passes through unchanged.
 */
package de.welreren.eoms.input.service.request.jobstatus;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.builder.RouteBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class JobStatusRequestRouteBuilderProxy extends RouteBuilder 
implements ApplicationContextAware {
    
    private static Log log = LogFactory.getLog( "eoms.input.service.jobstatus-request-route-builder-proxy" );
    
    
    /**
     * Filled in by Spring through ApplicationContextAware during bean initialization.
     */
    private ApplicationContext ctx;
    
    public void configure() throws Exception {
        
        // Uses the same queue name as the endpoint route builder.
        from( "seda:eoms.input.request.jobstatus" ).process( new Processor() {

            public void process( Exchange aExchange ) throws Exception {
                
            }
            
        });
        
        log.info( "configured" );
    }
    
    public void setApplicationContext( ApplicationContext aCTX ) throws BeansException {
        ctx = aCTX;
    }
    
}
