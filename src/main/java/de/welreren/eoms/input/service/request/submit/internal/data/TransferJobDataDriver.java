/*
 * Contract of a job-data transfer: run it, or ask it to stop.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

public interface TransferJobDataDriver
{
   public void transfer() throws Exception;

   public void interrupt();
}
