/*
 * A driver that always fails: start, doTransfer and completion each throw the stored exception
 * wrapped in a RuntimeException. transfer therefore stops at onTransferStart, the inherited
 * onTransferFailed cancels the item on both sides, and the error surfaces wrapped.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ErrorJobDataTransferDriver extends AbstractJobDataTransferDriver
{
   private static Log log = LogFactory.getLog("eoms.input.service.data-push-driver-error");

   @Override
   protected Log log()
   {
      return log;
   }

   private final Exception error;

   public ErrorJobDataTransferDriver(Exception aError)
   {
      error = aError;
   }

   @Override
   protected void doTransfer() throws Exception
   {
      throw new RuntimeException(error);
   }

   @Override
   protected void onTransferComplete() throws Exception
   {
      throw new RuntimeException(error);
   }

   @Override
   protected void onTransferStart() throws Exception
   {
      throw new RuntimeException(error);
   }
}
