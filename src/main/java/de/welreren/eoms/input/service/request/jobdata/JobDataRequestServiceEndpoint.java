/*
 * Serves job-data requests directly, without forwarding to another service. createRequest builds
 * and stores a new active request for a job ID. setJobDataStatus and setJobDataURI change one
 * named job-data entry inside a stored request. Each method runs synchronized on the instance and
 * follows the same order: load or build the Request, extend its expiry by protractTime, persist it
 * through requestDAO, then fire an event. systemService supplies IDs and statusChangeChecker rules
 * on allowed status moves; both must be set by setter before any call.
 */
package de.welreren.eoms.input.service.request.jobdata;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.SystemService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.RequestServiceEndpoint;
import de.welreren.eoms.input.service.request.jobdata.internal.JobDataStatusChangeChecker;

import java.net.URI;
import java.util.Date;

public abstract class JobDataRequestServiceEndpoint extends RequestServiceEndpoint<JobDataRequestBody> implements JobDataRequestServiceProtected
{
   protected SystemService systemService;

   protected JobDataStatusChangeChecker statusChangeChecker;

   public JobDataRequestServiceEndpoint()
   {
   }

   /**
    * The new request has an empty body apart from the job ID; no job-data entries are added here.
    */
   @Override
   public synchronized Request<JobDataRequestBody> createRequest(String aJobID)
         throws EOMSInputException
   {
      try
      {
         if (aJobID == null)
            throw new EOMSInputException("no job id");

         Request<JobDataRequestBody> request = new Request<JobDataRequestBody>();
         // IDs come from systemService, so a missing setter call fails here and is wrapped at the
         // generic catch below.
         request.setID(systemService.getNextID());
         request.setUser(getCurrentUserName());

         request.setStatus(RequestStatus.ACTIVE);
         request.setCreated(new Date());
         // Expiry starts from the creation and is extended by protractTime; the same extension is
         // applied on every later update.
         request.incrementExpires(protractTime);

         JobDataRequestBody body = new JobDataRequestBody();
         body.setJobID(aJobID);
         request.setBody(body);

         // The home directory is created before the row is inserted, so a failed insert can leave
         // a directory with no stored request.
         homeDirService.create(request.getUser(), request.getID());
         requestDAO.insert(request);

         log().info("request created: " + request);
         fireCreated(request);
         return (request);
      }
      catch (EOMSInputException e)
      {
         // EOMSInputException and its subclasses are rethrown unchanged, so callers keep the
         // specific type; any other Throwable is wrapped below.
         throw e;
      }
      catch (Throwable t)
      {
         throw new EOMSInputException("can not create request", t);
      }
   }

   @Override
   public synchronized Request<JobDataRequestBody> setJobDataStatus(
         String aRequestID, String aName, JobDataStatus aStatus,
         String aMessage) throws EOMSInputException
   {
      try
      {
         // An empty name is rejected as well as null; the IllegalArgumentException is turned into
         // an EOMSInputException with message "no name" by the generic catch.
         if (aName == null || aName.length() == 0)
            throw new IllegalArgumentException("no name");

         Request<JobDataRequestBody> request = getByID(aRequestID);
         // Checks run before any change, so a request that fails them is never modified or
         // persisted.
         checkBeforeUpdate(request, aRequestID);

         JobData data = request.getBody().findJobDataByName(aName);
         // A name that is absent from the body raises UnknownJobDataStatusException, which passes
         // the first catch unchanged.
         if (data == null)
            throw new UnknownJobDataStatusException("job-data[" + aName
                  + "] in request[" + aRequestID + "] is uknown");

         // The checker sees the old and new status before the assignment; if it throws, the entry
         // keeps its old status and nothing is stored.
         statusChangeChecker.checkJobDataStatusChange(data.getStatus(),
               aStatus);
         data.setStatus(aStatus);
         
         // A null message leaves any earlier message property as it is; a non-null one is stored
         // under MESSAGE_KEY.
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
         // The wrapped exception reuses the cause's message, which can be null, for example for a
         // NullPointerException.
         throw new EOMSInputException(t.getMessage(), t);
      }
   }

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
         // Unlike setJobDataStatus, an unknown name raises a plain EOMSInputException here.
         if (data == null)
            throw new EOMSInputException("no jobData for name [" + aName + "]");

         // aURI is not checked, so null is stored as given.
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

   public void setSystemService(SystemService aSystemService)
   {
      this.systemService = aSystemService;
   }

   public void setStatusChangeChecker(JobDataStatusChangeChecker aStatusChangeChecker)
   {
      this.statusChangeChecker = aStatusChangeChecker;
   }
}
