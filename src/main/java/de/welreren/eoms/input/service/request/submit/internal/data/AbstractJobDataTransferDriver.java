/*
 * Moves one job-data item from a source request to a target request while keeping the item's
 * status on both sides in step. A caller injects the data, both request IDs and both runtimes
 * through the setters, then calls transfer. transfer runs onTransferStart, the subclass's
 * doTransfer and onTransferComplete in that order. Any throwable on the way marks the item
 * CANCELLED on both sides and is rethrown wrapped. interrupt only raises a volatile flag that
 * subclasses can poll from another thread.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.RequestRuntime;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceProtected;
import de.welreren.eoms.input.util.URLUtil;

import java.util.Properties;

import org.apache.commons.logging.Log;

public abstract class AbstractJobDataTransferDriver implements TransferJobDataDriver
{
   abstract protected Log log();

   abstract protected void doTransfer() throws Exception;

   protected String sourceRequest;

   protected String targetRequest;

   protected JobData data;

   protected RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> sourceRuntime;

   protected RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> targetRuntime;

   /**
    * Written by interrupt from another thread, hence volatile; nothing in this class reads it, so
    * stopping depends on doTransfer checking it.
    */
   protected volatile boolean interrupted = false;

   protected void onTransferComplete() throws Exception
   {
      // Reached only when doTransfer returned normally; an exception here still goes through
      // transfer's failure path and cancels both sides.
      sourceRuntime.getRequestService().setJobDataStatus(sourceRequest, data.getName(), JobDataStatus.TRANSFERRED,
            "transfer complete");
      targetRuntime.getRequestService().setJobDataStatus(targetRequest, data.getName(), JobDataStatus.RECEIVED,
            "receive complete");

      log().info("transferred / received data - ready for checking sum");
   }

   protected void onTransferStart() throws Exception
   {
      targetRuntime.getRequestService().addJobData(targetRequest, data.getUri(), data.getName());
      sourceRuntime.getRequestService().setJobDataStatus(sourceRequest, data.getName(), JobDataStatus.TRANSFERING,
            "transfering");
      targetRuntime.getRequestService().setJobDataStatus(targetRequest, data.getName(), JobDataStatus.RECEIVING,
            "receiving");

      log().info("transfering/receiving");
   }

   public final void transfer() throws Exception
   {
      try
      {
         onTransferStart();
         doTransfer();
         onTransferComplete();
      } catch (Throwable t)
      {
         // Catching Throwable covers errors as well as exceptions; both sides are cancelled with
         // the failure's message, which may be null, before the throwable is rethrown wrapped in a
         // new checked Exception, even when it already was one.
         onTransferFailed(t.getMessage());
         throw new Exception(t);
      }
   }

   public void setJobData(JobData aData)
   {
      this.data = aData;
   }

   public void setSourceRequest(String aSourceRequest)
   {
      sourceRequest = aSourceRequest;
   }

   public void setTargetRequest(String aTargetRequest)
   {
      targetRequest = aTargetRequest;
   }

   public void setSourceRuntime(RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> aSourceRuntime)
   {
      sourceRuntime = aSourceRuntime;
   }

   public void setTargetRuntime(RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> aTargetRuntime)
   {
      targetRuntime = aTargetRuntime;
   }

   protected final void onTransferFailed(String aMessage)
   {
      // Each side is updated in its own try with errors swallowed, so a failing source update
      // still lets the target be cancelled, and the original failure is what transfer rethrows.
      try
      {
         sourceRuntime.getRequestService().setJobDataStatus(sourceRequest, data.getName(), JobDataStatus.CANCELLED,
               aMessage);
      } catch (Throwable t)
      {
      }
      try
      {
         targetRuntime.getRequestService().setJobDataStatus(targetRequest, data.getName(), JobDataStatus.CANCELLED,
               aMessage);
      } catch (Throwable t1)
      {
      }
   }

   public final boolean isStreamStackUsed(JobData aData)
   {
      if (aData == null) return false;
      // Looks up ZIP among the properties derived from the data URI; the value is upper-cased
      // before comparing, so true or True count, while a missing key or yes gives false. Null data
      // gives false without touching the URI.
      Properties properties = URLUtil.getUpperCaseProperties(aData.getUri().toString());
      return properties.getProperty("ZIP") != null && properties.getProperty("ZIP").toUpperCase().equals("TRUE");
   }

   public final void interrupt()
   {
      interrupted = true;
   }
}
