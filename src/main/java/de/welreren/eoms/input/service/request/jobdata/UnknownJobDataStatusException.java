/*
 * Thrown by setJobDataStatus in both services when the named job-data entry is not in the request.
 * It extends EOMSInputException, so it passes their first catch unchanged.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.exception.EOMSInputException;

public class UnknownJobDataStatusException extends EOMSInputException
{

   private static final long serialVersionUID = 1L;
   
   public UnknownJobDataStatusException()
   {
      super();
   }
   
   public UnknownJobDataStatusException(String aMessage)
   {
      super(aMessage);
   }

}
