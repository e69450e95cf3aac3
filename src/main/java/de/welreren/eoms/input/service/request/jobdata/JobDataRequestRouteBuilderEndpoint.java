/*
 * Sets up a Camel route that takes each message from the seda queue "eoms.input.request.jobdata"
 * and hands it to the onEntityEvent method of the bean "consumerJobDataRequestMonitor". The route
 * is built once, when Camel calls configure, and that call logs "configured". The stored
 * application context is held, but configure never reads it.
 */
package de.welreren.eoms.input.service.request.jobdata;

import org.apache.camel.builder.RouteBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class JobDataRequestRouteBuilderEndpoint extends RouteBuilder implements ApplicationContextAware
{
   private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-route-builder-endpoint");
   
   private ApplicationContext ctx;
   
   @Override
   public void configure() throws Exception
   {
      // The multicast lists a single destination, so each message reaches that one bean method.
      from("seda:eoms.input.request.jobdata").
         multicast().to("bean:consumerJobDataRequestMonitor?method=onEntityEvent");
      
      log.info("configured");
   }
   
   @Override
   public void setApplicationContext(ApplicationContext aCTX) throws BeansException
   {
      this.ctx = aCTX;
   }
}
