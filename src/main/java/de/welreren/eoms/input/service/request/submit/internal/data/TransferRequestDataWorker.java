/*
 * Tracks the transfers of one request, with at most one job worker per data name at a time. update
 * compares each data item's status with the start status fixed at construction: a matching item
 * without a worker gets a driver from the factory and a started worker, and a CANCELLED item with
 * a worker is interrupted. stop and interrupt both interrupt every job worker; stop first checks
 * that the request ID matches.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.SubmitJobRequestBody;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferRequestDataWorker
{
   private final TransferJobDataDriverFactory factory;

   private final String request;

   private final JobDataStatus startTransferStatus;

   private Map<String, TransferJobDataWorker> workers;

   public TransferRequestDataWorker(TransferJobDataDriverFactory aFactory, Request<SubmitJobRequestBody> aEntry, JobDataStatus aStartTransferStatus)
   {
      factory = aFactory;
      request = aEntry.getID();
      startTransferStatus = aStartTransferStatus;
   }

   /**
    * Returns the live map, created on first use, so clearing it elsewhere lets update start new
    * workers for the same names.
    */
   public Map<String, TransferJobDataWorker> getRequestWorkers()
   {
      if (workers == null)
      {
         workers = new HashMap<String, TransferJobDataWorker>();
      }
      return workers;
   }

   public synchronized TransferRequestDataWorker update(Request<SubmitJobRequestBody> aEntry)
   {

      if (!request.equals(aEntry.getID()))
      {
         throw new RuntimeException("wrong request-id: [" + request + "]!=[" + aEntry.getID() + "]");
      }

      Map<String, TransferJobDataWorker> map = getRequestWorkers();

      List<JobData> list = aEntry.getBody().getDataAsList();

      for (JobData data : list)
      {
         TransferJobDataWorker worker = map.get(data.getName());
         // Example: with start status RECEIVED, item a in RECEIVED with no worker gets a new
         // started worker, item b in CANCELLED with a running worker is interrupted, and an item
         // that already has a worker is left alone; other statuses do nothing.
         if (startTransferStatus.equals(data.getStatus()))
         {
            if (worker == null)
            {
               map.put(data.getName(), worker = new TransferJobDataWorker(aEntry, data, factory.create(aEntry, data))
                     .start());
            }
         } else
         {
            if (JobDataStatus.CANCELLED.equals(data.getStatus()) && worker != null)
            {
               worker.interrupt();
            }
         }
      }

      return this;
   }

   public synchronized TransferRequestDataWorker interrupt()
   {
      Map<String, TransferJobDataWorker> workers = getRequestWorkers();
      for (TransferJobDataWorker worker : workers.values())
      {
         worker.interrupt();
      }
      workers = null;
      return this;
   }

   public synchronized TransferRequestDataWorker stop(Request<SubmitJobRequestBody> aEntry)
   {
      if (!request.equals(aEntry.getID()))
      {
         throw new RuntimeException("wrong request-id: [" + request + "]!=[" + aEntry.getID() + "]");
      }
      Map<String, TransferJobDataWorker> workers = getRequestWorkers();
      for (TransferJobDataWorker worker : workers.values())
      {
         worker.interrupt();
      }
      workers = null;
      return this;
   }
}
