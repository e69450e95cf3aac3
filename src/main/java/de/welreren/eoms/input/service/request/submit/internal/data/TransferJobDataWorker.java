/*
 * Runs one driver's transfer on a thread of its own and records when it has ended. start can
 * succeed only once and returns the worker for chaining; interrupt forwards to the driver and also
 * bars a later start. run never lets a failure escape: it logs a warning and sets finished in
 * every case, which trimWorkers reads to find requests whose transfers are all done.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.SubmitJobRequestBody;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransferJobDataWorker implements Runnable
{
   private static Log log = LogFactory.getLog("eoms.input.service.transfer-worker");

   private final String request;

   private final JobData data;

   private final TransferJobDataDriver driver;

   /**
    * Guarded by the worker's lock; once false, start throws, whether start already ran or
    * interrupt came first.
    */
   private boolean startable;

   /**
    * Volatile because the transfer thread writes it while other threads poll isFinished.
    */
   private volatile boolean finished = false;

   public TransferJobDataWorker(Request<SubmitJobRequestBody> aRequest, JobData aData, TransferJobDataDriver aDriver)
   {
      request = aRequest.getID();
      data = aData;
      driver = aDriver;
      startable = true;
   }

   public synchronized TransferJobDataWorker start()
   {
      if (!startable)
      {
         throw new RuntimeException("worker not startable");
      }

      startable = false;

      new Thread(this).start();

      return this;
   }

   public synchronized TransferJobDataWorker interrupt()
   {
      startable = false;
      driver.interrupt();
      return this;
   }

   protected void setUp() throws Exception
   {
      log.info("transfer started: job-data[" + data.getName() + "] request[" + request + "]");
   }

   protected void tearDown()
   {
      log.info("transfer stopped: job-data[" + data.getName() + "] request[" + request + "]");
   }

   public void run()
   {
      try
      {
         setUp();

         driver.transfer();

      } catch (Throwable t)
      {
         log.warn("transfer error: job-data[" + data.getName() + "] request[" + request + "]: " + t.getMessage());
      } finally
      {
         tearDown();
         finished = true;
      }
   }

   public boolean isFinished()
   {
      return finished;
   }
}
