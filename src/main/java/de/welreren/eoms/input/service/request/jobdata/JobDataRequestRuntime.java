/*
 * Binds the generic request runtime to job-data bodies and the protected job-data service type,
 * and adds a list injected by setter.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.RequestRuntime;

import java.util.List;

public class JobDataRequestRuntime extends RequestRuntime<JobDataRequestBody, JobDataRequestServiceProtected>
{
   /**
    * Set through setActivateServices and not read in this class; it stays null until the setter
    * runs.
    */
   private List<Object> activateServices;
   
   public void setActivateServices(List<Object> aActivateServices)
   {
      this.activateServices = aActivateServices;
   }
}
