/*
 * Builds the same route as the endpoint route builder, from the same seda queue. The only
 * difference is the target bean, "jobDataRequestMonitor", whose onEntityEvent method receives
 * every message. The application context is stored and not read here.
 */
package de.welreren.eoms.input.service.request.jobdata;

import org.apache.camel.builder.RouteBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class JobDataRequestRouteBuilderProxy extends RouteBuilder implements ApplicationContextAware
{
   private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-route-builder-proxy");
   
   private ApplicationContext ctx;
   
   @Override
   public void configure() throws Exception
   {
      from("seda:eoms.input.request.jobdata").
         multicast().to("bean:jobDataRequestMonitor?method=onEntityEvent");
      
      log.info("configured");
   }
   
   @Override
   public void setApplicationContext(ApplicationContext aCTX) throws BeansException
   {
      this.ctx = aCTX;
   }
}
