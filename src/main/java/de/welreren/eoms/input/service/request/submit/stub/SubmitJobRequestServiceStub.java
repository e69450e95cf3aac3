/*
 * Stub submit-job service. allocateJob gives a request a job ID, and completeRequest terminates a
 * request once all its job data is transferred, allocating first if needed. Both methods load
 * through the inherited requestDAO, validate with checkBeforeUpdate, persist with update and
 * notify listeners through fireUpdated. Both lock the same instance, so the nested allocateJob
 * call inside completeRequest re-enters the lock, and load-check-update sequences never
 * interleave. Any failure that is not already an EOMSInputException is wrapped in one.
 */
package de.welreren.eoms.input.service.request.submit.stub;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SubmitJobRequestService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceEndpoint;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitJobRequestServiceStub extends SubmitJobRequestServiceEndpoint implements SubmitJobRequestService {

  private static Log log = LogFactory.getLog("eoms.input.service.submitjob-request-stub");

  /*----------------------------------------- methods -----------------------------------------*/

  @Override
  protected Log log() {
    return log;
  }
  
  @Override
  public synchronized Request<SubmitJobRequestBody> allocateJob(String aRequestID) throws EOMSInputException {
    try {
      Request<SubmitJobRequestBody> request = requestDAO.selectByID(aRequestID);
      checkBeforeUpdate(request, aRequestID);
      // A request that already has a job ID is returned as loaded, so a repeated allocate neither
      // extends the expiry nor changes the updated time again.
      if (request.getBody().getJobID() != null) {
        log.warn("double allocate call");
        return request;
      }

      // The job ID is the string form of the object locator built from the next system ID, and the
      // expiry is pushed out by protractTime.
      request.getBody().setJobID(locatorProvider.getObjectLocator(systemService.getNextID(), null).toString());
      request.incrementExpires(protractTime);
      request.setUpdated(new Date());
      requestDAO.update(request);
      log.info("job allocated: " + request);
      
      fireUpdated(request);
      return request;
    } catch (EOMSInputException e) {
      throw e;
    } catch (Throwable t) {
      throw new EOMSInputException(t.getMessage(), t);
    }
  }

  @Override
  public synchronized Request<SubmitJobRequestBody> completeRequest(String aRequestID, final String aName, String aMessage, Map<String, String> aProperties) throws EOMSInputException {
    try {
      Request<SubmitJobRequestBody> loaded = requestDAO.selectByID(aRequestID);
      checkBeforeUpdate(loaded, aRequestID);
      Request<SubmitJobRequestBody> request;
      // allocateJob reloads the request by ID and persists the new job ID, so from here on its
      // returned instance is used instead of loaded.
      if (loaded.getBody().getJobID() == null) {
        log.info("try to allocate job before complete: " + loaded);
        // implicit allocate
        request = allocateJob(loaded.getID());
      } else {
        request = loaded;
      }
      
      List<JobData> data = request.getBody().getDataAsList();
      // Completion needs at least one job-data entry, each in TRANSFERRED status, and the first
      // entry that is not transferred aborts it. An implicit allocation above has already been
      // persisted by then, so a rejected completion still leaves the job ID assigned.
      if (data.isEmpty())
        throw new EOMSInputException("can not complete request[" + request.getID() + "] without job-data");

      for (JobData next : data) {
        if (!JobDataStatus.TRANSFERRED.equals(next.getStatus())) {
          throw new EOMSInputException("can not complete request[" + request.getID() + "] with non-transferred job-data[" + next.getName() + "]");
        }
      }

      // aName is optional; when given, it only has to name existing job data.
      if (aName != null && !request.getBody().hasJobData(aName)) {
        throw new EOMSInputException("no such jobData[" + aName + "]");
      }

      request.setStatus(RequestStatus.TERMINATED);
      request.setTerminated(new Date());
      request.setUpdated(new Date());
      requestDAO.update(request);
      log.info("completed: " + request);
      
      fireUpdated(request);
      return request;
    } catch (EOMSInputException e) {
      throw e;
    } catch (Throwable t) {
      throw new EOMSInputException(t.getMessage(), t);
    }
  }
}
