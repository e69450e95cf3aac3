/*
 * Adds no-arg and message constructors to EOMSInputException, so any catch of that base type also
 * catches this subtype.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.exception.EOMSInputException;

public class InvalidJobDataStatusException extends EOMSInputException
{

   private static final long serialVersionUID = 1L;
   
   public InvalidJobDataStatusException()
   {
      super();
   }
   
   public InvalidJobDataStatusException(String aMessage)
   {
      super(aMessage);
   }

}
