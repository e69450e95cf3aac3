/*
 * Fronts job-data requests and forwards them to a target service chosen from the job ID. Creating
 * a local request also creates a matching request on the target, copies the target's job-data
 * names into the local body and records the target's locator string on the local request. Status
 * and URI updates stay local; completion and body-status queries reach the target through
 * targetFactory, using that stored locator string. The mutating methods and the detailed status
 * query are synchronized on the instance. targetSelector, systemService and statusChangeChecker
 * must be set before any request is handled.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.EntityLocator;
import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataRequestService;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.RequestBodyStatusDetailed;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.RequestTarget;
import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.TargetDescriptor;
import de.welreren.eoms.input.TargetSelector;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestServiceProxy;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataStatusChangeChecker;

import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobDataRequestServiceProxy extends RequestServiceProxy<JobDataRequestBody, JobDataRequestServiceProtected> implements JobDataRequestServiceProtected
{
   private static Log log = LogFactory.getLog("eoms.input.service.jobdata-request-proxy");
   
   @Override
   protected Log log()
   {
      return (log);
   }
   
   /**
    * Milliseconds added to the current time for the bound target's expiry; the default is 1000 *
    * 20 = 20000 ms, that is 20 seconds.
    */
   protected long protractTargetTime = 1000 * 20;
   protected TargetSelector targetSelector;
   protected SystemService systemService;
   protected JobDataStatusChangeChecker statusChangeChecker;
   protected String version;

   public JobDataRequestServiceProxy()
   {
   }
   
   @Override
   public void start()
   {
      log.info("started version " + version);
   }

   /**
    * Returns at once when a target is already set, so calling it again, as completeRequest does,
    * never creates a second target request.
    */
   private void bindToTarget(Request<JobDataRequestBody> aRequest) throws Exception
   {
      if (aRequest.getTarget() != null)
         return;
      
      HashMap<String, String> map = new HashMap<String, String>();
      String jobID = aRequest.getBody().getJobID();
      // The job ID is parsed into a locator: its service part picks the target, and its entity
      // part becomes the job ID on the target side.
      EntityLocator jobIDLocator = this.locatorProvider.getObjectLocator(jobID);
      map.put("target", jobIDLocator.service);
      // The selector receives a single entry under the key "target"; a null result aborts binding
      // before any target request exists.
      TargetDescriptor targetDescriptor = this.targetSelector.getTarget(map);
      if (targetDescriptor == null)
         throw new EOMSInputException("could not find target["
               + jobIDLocator.service + "]");
      
      JobDataRequestService targetService = this.targetFactory
            .getTargetByID(targetDescriptor.getID());
      
      // The target request is created before anything is set locally, so an exception past this
      // point leaves the target request in place.
      Request<JobDataRequestBody> targetRequest = targetService.createRequest(jobIDLocator.entity);
      
      // create a locator
      EntityLocator locator = locatorProvider.getObjectLocator(targetRequest.getID(), targetDescriptor);
      
      // bind request to target
      RequestTarget target = new RequestTarget();
      // The locator's string form is the stored target ID; completeRequest and
      // getRequestBodyStatusDetailed parse it back through getObjectLocator to reach the target
      // again.
      target.setID(locator.toString());
      target.setCreated(new Date());
      target.setUpdated(new Date());
      // Example: with the default protractTargetTime, a target bound at time t expires at t +
      // 20000 ms.
      target.setExpires(new Date(System.currentTimeMillis() + protractTargetTime));
      aRequest.setTarget(target);
      
      // add jobdata by copy
      JobDataRequestBody targetRequestBody = targetRequest.getBody();
      JobDataRequestBody requestBody = aRequest.getBody();
      // Only the names are copied; each local entry starts with a null URI and status NEW,
      // whatever URI or status the target entry has.
      for (JobData next : targetRequestBody.getDataAsList())
      {
         requestBody.addJobData(JobData.createNew(next.getName(), null, JobDataStatus.NEW));
      }
      
      log.info("request[" + aRequest.getID() + "] bound to target[" + aRequest.getTarget() + "]");
   }

   /**
    * Same steps as the endpoint's createRequest, but binding happens before the home directory and
    * insert. Because of this, a stored request already carries its target and job-data names.
    */
   @Override
   public synchronized Request<JobDataRequestBody> createRequest(String aJobID) throws EOMSInputException
   {
      try
      {
         if (aJobID == null)
            throw new EOMSInputException("no job id");

         Request<JobDataRequestBody> request = new Request<JobDataRequestBody>();
         request.setID(systemService.getNextID());
         request.setUser(getCurrentUserName());

         request.setStatus(RequestStatus.ACTIVE);
         request.setCreated(new Date());
         request.incrementExpires(protractTime);

         JobDataRequestBody body = new JobDataRequestBody();
         body.setJobID(aJobID);
         request.setBody(body);

         bindToTarget(request);

         homeDirService.create(request.getUser(), request.getID());
         requestDAO.insert(request);

         log.info("request created: " + request);
         fireCreated(request);
         return (request);
      }
      catch (EOMSInputException e)
      {
         throw e;
      }
      catch (Throwable t)
      {
         throw new EOMSInputException("can not create request", t);
      }
   }

   /**
    * Completes the target request first and terminates the local one afterwards. If the target
    * call throws, the local request is not changed or persisted.
    */
   @Override
   public synchronized Request<JobDataRequestBody> completeRequest(String aRequestID, String aMessage) throws EOMSInputException
   {
      try
      {
         Request<JobDataRequestBody> request = requestDAO.selectByID(aRequestID);
         checkBeforeUpdate(request, aRequestID);
         
         // has to be bound to an target-request; should be anyhow ...
         bindToTarget(request);
         
         // check data
         List<JobData> data = request.getBody().getDataAsList();
         // Every entry must be RECEIVED; the first one that is not aborts the call. A body with no
         // entries passes this loop.
         for (JobData next : data)
         {
            if (!JobDataStatus.RECEIVED.equals(next.getStatus()))
               throw new EOMSInputException("can not complete request[" + request.getID() + "] with non-received job-data[" + next.getName() + "]");
         }
         
         // complete target request
         if (request.getTarget() == null)
            throw new EOMSInputException("no target for request[" + request.getID() + "]");
         
         EntityLocator requestLocator = locatorProvider.getObjectLocator(request.getTarget().getID());
         JobDataRequestService targetService = this.targetFactory
               .getTargetByLocator(requestLocator);
         
         // The entity part of the stored locator is the target-side request ID created in
         // bindToTarget.
         targetService.completeRequest(requestLocator.entity, aMessage);
         log.info("request[" + request.getID() + "] target completed");
         
         // Status, terminated and updated times are set in memory here and persisted only by the
         // update below.
         request.setStatus(RequestStatus.TERMINATED);
         request.setTerminated(new Date());
         request.setUpdated(new Date());

         // delete home dir, failures are only logged
         try
         {
            // Deletion failures, whether returned false or thrown, are logged only; the request is
            // still persisted as terminated.
            if (!this.homeDirService.delete(request.getUser(), request.getID()))
            {
               log.warn("couldn't delete request home dir["
                     + this.homeDirService.get(request.getUser(), request.getID()) + "]");
            }
         }
         catch (Throwable t)
         {
            log.warn("problem during deletion of request home dir["
                  + this.homeDirService.get(request.getUser(), request.getID()) + "]"
                  + t.getMessage());
         }
         
         this.requestDAO.update(request);
         log.info("completed: " + request);
         fireUpdated(request);
         
         return(request);
      }
      catch (EOMSInputException e)
      {
         throw e;
      }
      catch (Throwable t)
      {
         throw new EOMSInputException(t.getMessage(), t);
      }
   }

   /**
    * Identical to the endpoint's setJobDataStatus. The target request is not told about the
    * change.
    */
   @Override
   public synchronized Request<JobDataRequestBody> setJobDataStatus(
         String aRequestID, String aName, JobDataStatus aStatus,
         String aMessage) throws EOMSInputException
   {
      try
      {
         if (aName == null || aName.length() == 0)
            throw new IllegalArgumentException("no name");

         Request<JobDataRequestBody> request = getByID(aRequestID);
         checkBeforeUpdate(request, aRequestID);

         JobData data = request.getBody().findJobDataByName(aName);
         if (data == null)
            throw new UnknownJobDataStatusException("job-data[" + aName
                  + "] in request[" + aRequestID + "] is uknown");

         statusChangeChecker.checkJobDataStatusChange(data.getStatus(),
               aStatus);
         data.setStatus(aStatus);
         
         if (aMessage != null)
            data.addProperty(JobData.MESSAGE_KEY, aMessage);

         request.incrementExpires(protractTime);
         request.setUpdated(new Date());
         requestDAO.update(request);

         log()
               .info(
                     "job-data[" + data.getName() + "] status["
                           + data.getStatus() + "] updated in request["
                           + request.getID() + "]");
         fireUpdated(request);

         return (request);
      }
      catch (EOMSInputException e)
      {
         throw e;
      }
      catch (Throwable t)
      {
         throw new EOMSInputException(t.getMessage(), t);
      }
   }

   /**
    * Not synchronized itself, but it goes through the synchronized detailed query, so it takes the
    * same lock.
    */
   @Override
   public RequestBodyStatus getRequestBodyStatus(String aRequestID)
   throws EOMSInputException
   {
      return(getRequestBodyStatusDetailed(aRequestID).status);
   }

   /**
    * Combines the local body's status with the target's. A missing or terminated request yields
    * ERROR "invalid request". Any local status other than PROCESSING is returned without
    * contacting the target. For PROCESSING, the target is asked: NEW becomes ERROR "invalid
    * target-status", ERROR is returned as the target gave it, and any other target status returns
    * the local PROCESSING status.
    */
   @Override
   public synchronized RequestBodyStatusDetailed getRequestBodyStatusDetailed(String aRequestID) throws EOMSInputException
   {
      try
      {
         Request<JobDataRequestBody> request = requestDAO.selectByID(aRequestID);
         // getStatus must not be null on a stored request, or the call fails and is wrapped as
         // EOMSInputException.
         if (request == null || request.getStatus().isTerminated())
            return new RequestBodyStatusDetailed(RequestBodyStatus.ERROR, "invalid request");
         
         RequestBodyStatusDetailed status = request.getBody().getDetailedStatus();
         
         if (!RequestBodyStatus.PROCESSING.equals(status.status))
            return status;
         
         if (request.getTarget() == null)
            throw new EOMSInputException("no target for request[" + request.getID() + "]");
         
         EntityLocator requestLocator = this.locatorProvider.getObjectLocator(request.getTarget().getID());
         if (requestLocator == null)
            return new RequestBodyStatusDetailed(RequestBodyStatus.ERROR, "invalid target-request");
         
         JobDataRequestService targetService = this.targetFactory
               .getTargetByLocator(requestLocator);

         RequestBodyStatusDetailed targetStatus = targetService.getRequestBodyStatusDetailed(requestLocator.entity);
         // There is no default branch, so target statuses other than NEW and ERROR fall out of the
         // switch to the local status below.
         switch (targetStatus.status)
         {
            case NEW:
               return(new RequestBodyStatusDetailed(RequestBodyStatus.ERROR, "invalid target-status"));
            case ERROR:
               return(targetStatus);
         }
         
         return(status);
      }
      catch (EOMSInputException e)
      {
         throw e;
      }
      catch (Throwable t)
      {
         throw new EOMSInputException(t.getMessage(), t);
      }
   }
   
   /**
    * Identical to the endpoint's setJobDataURI; only the local entry changes.
    */
   @Override
   public synchronized Request<JobDataRequestBody> setJobDataURI(
         String aRequestID, String aName, URI aURI) throws EOMSInputException
   {
      try
      {
         if (aName == null || aName.length() == 0)
            throw new IllegalArgumentException("no name");

         Request<JobDataRequestBody> request = getByID(aRequestID);
         checkBeforeUpdate(request, aRequestID);
         
         JobData data = request.getBody().findJobDataByName(aName);
         if (data == null)
            throw new EOMSInputException("no jobData for name [" + aName + "]");

         data.setUri(aURI);

         request.incrementExpires(protractTime);
         request.setUpdated(new Date());
         requestDAO.update(request);

         log().info(
               "job-data[" + data.getName() + "] uri[" + data.getUri()
                     + "] updated in request[" + request.getID() + "]");
         fireUpdated(request);

         return (request);
      }
      catch (EOMSInputException e)
      {
         throw e;
      }
      catch (Throwable t)
      {
         throw new EOMSInputException(t.getMessage(), t);
      }
   }

   /**
    * Applies only to targets bound after this call; expiries already set are not changed.
    */
   public void setProtractTargetTime(long aProtractTargetTime)
   {
      protractTargetTime = aProtractTargetTime;
   }
   
   public void setTargetSelector(TargetSelector aTargetSelector)
   {
      this.targetSelector = aTargetSelector;
   }

   public void setSystemService(SystemService aSystemService)
   {
      this.systemService = aSystemService;
   }

   public void setVersion(String aVersion)
   {
      version = aVersion;
   }
   
   public void setStatusChangeChecker(JobDataStatusChangeChecker aStatusChangeChecker)
   {
      this.statusChangeChecker = aStatusChangeChecker;
   }
}
