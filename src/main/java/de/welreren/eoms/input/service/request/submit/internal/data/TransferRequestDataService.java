/*
 * Reacts to submit-job request events by keeping one request worker per request ID, each of which
 * starts job-data transfers through the injected driver factory. CREATED registers a worker,
 * UPDATED passes the new request state to it, and DELETED or a TERMINATED update interrupts its
 * transfers and drops it. Event handling and trimming are synchronized on the service, so the
 * worker map is only touched under that lock.
 */
package de.welreren.eoms.input.service.request.submit.internal.data;

import de.welreren.eoms.input.EntityEvent;
import de.welreren.eoms.input.EntityEventHandler;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.SubmitJobRequestBody;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransferRequestDataService implements
      EntityEventHandler<EntityEvent<Request<SubmitJobRequestBody>>>
{
   private static Log log = LogFactory.getLog("eoms.input.service.transfer");

   /**
    * Has to be set before a CREATED event whose request has RECEIVED data, since new request
    * workers create their drivers through it.
    */
   private TransferJobDataDriverFactory factory;

   public void start() throws Exception
   {
      log.info("started");
   }

   public void stop()
   {
      log.info("stopped");
   }

   public void setTransferDriverFactory(TransferJobDataDriverFactory aFactory)
   {
      factory = aFactory;
   }

   /**
    * Request ID to its request worker, created on first use by getWorkers.
    */
   private HashMap<String, TransferRequestDataWorker> workers;

   private Map<String, TransferRequestDataWorker> getWorkers()
   {
      if (workers == null)
      {
         workers = new HashMap<String, TransferRequestDataWorker>();
      }
      return workers;
   }

   private TransferRequestDataWorker startWorker(Request<SubmitJobRequestBody> aEntry)
   {
      Map<String, TransferRequestDataWorker> map = getWorkers();
      TransferRequestDataWorker worker = map.get(aEntry.getID());
      if (worker == null)
      {
         // A request gets a single worker, so a repeated CREATED event for the same ID is ignored.
         // update starts transfers for data already in RECEIVED status.
         map.put(aEntry.getID(), worker = new TransferRequestDataWorker(factory, aEntry, JobDataStatus.RECEIVED)
               .update(aEntry));
      }
      return worker;
   }

   private TransferRequestDataWorker stopWorker(Request<SubmitJobRequestBody> aEntry)
   {
      Map<String, TransferRequestDataWorker> map = getWorkers();
      // Removing the entry before stopping frees the ID, so a later CREATED event for it registers
      // a fresh worker.
      TransferRequestDataWorker worker = map.remove(aEntry.getID());
      if (worker != null)
      {
         worker.stop(aEntry);
      }
      return worker;
   }

   /**
    * Only updates a registered worker; an UPDATED event for an unknown ID is dropped and yields
    * null.
    */
   private TransferRequestDataWorker updateWorker(Request<SubmitJobRequestBody> aEntry)
   {
      Map<String, TransferRequestDataWorker> map = getWorkers();
      TransferRequestDataWorker worker = map.get(aEntry.getID());
      if (worker != null)
      {
         worker.update(aEntry);
      }
      return worker;
   }
   
   /**
    * Finds request workers that have at least one job worker and whose job workers have all
    * finished, then empties their job-worker maps. Requests with no job workers, or with any still
    * running, are left as they are. The request itself stays registered in workers; the second
    * loop's remove only takes the ID out of the local deletable set.
    */
   public synchronized void trimWorkers()
   {
      log.debug("trimming workers");
      Map<String, TransferRequestDataWorker> workers = getWorkers();
      Set<String> requests = workers.keySet();
      Set<String> deletableRequests = new HashSet<String>();
      for (Iterator<String> iter = requests.iterator(); iter.hasNext();)
      {
         String next = iter.next();
         TransferRequestDataWorker worker = workers.get(next);
         Map<String, TransferJobDataWorker> jobWorkers = worker.getRequestWorkers();
         if (jobWorkers.size() > 0)
         {
            boolean allFinished = true; 
            for (Iterator<TransferJobDataWorker> iter1 = jobWorkers.values().iterator(); iter1.hasNext();)
            {
               TransferJobDataWorker elem = iter1.next();
               if(!elem.isFinished())
               {
                  allFinished = false;
                  break;
               }
            }
            if(allFinished)
            {
               deletableRequests.add(next);
            }
         }
      }
      
      for(Iterator<String> iter = deletableRequests.iterator(); iter.hasNext();)
      {
         String next = iter.next();
         TransferRequestDataWorker worker = workers.get(next);
         worker.getRequestWorkers().clear();
         iter.remove();
      }
   }

   public synchronized void onEntityEvent(EntityEvent<Request<SubmitJobRequestBody>> aEvent)
   {

      log.debug("request changed : request[" + aEvent.entity + "] event[" + aEvent.event + "] status["
            + aEvent.entity.getStatus() + "]");

      // Only CREATED, UPDATED and DELETED act; any other event is ignored. On UPDATED, a TERMINATED
      // request stops its worker as DELETED does. Any other status only updates an existing worker
      // and never creates one.
      switch (aEvent.event)
      {
         case EntityEvent.CREATED:
            startWorker(aEvent.entity);
            break;
         // The returns in the inner switch are needed: without them an UPDATED event would fall
         // through into the DELETED case and stop the worker right after updating it.
         case EntityEvent.UPDATED:
            switch (aEvent.entity.getStatus())
            {
               case TERMINATED:
                  stopWorker(aEvent.entity);
                  return;
               default:
                  updateWorker(aEvent.entity);
                  return;
            }
         case EntityEvent.DELETED:
            stopWorker(aEvent.entity);
            break;
      }
   }
}
