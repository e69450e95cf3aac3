/*
 * Runs the life cycle of a submit-job request against the spooler. createRequest opens a spool job
 * producer for the new request, and allocateJob reserves a spooler job and stores its locator as
 * the job ID. completeRequest commits the producer once every job-data is transferred, and
 * abortRequest rolls it back. Producers live in the shared producer service keyed by request ID,
 * and the four request methods are synchronized on this service.
 */
package de.welreren.eoms.input.service.request.submit.spooler;

import com.lh.spooler.JobLocator;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.SubmitJobRequestService;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceEndpoint;
import de.welreren.spooler.service.input.SpoolJobProducer;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SubmitJobRequestServiceSpooler extends SubmitJobRequestServiceEndpoint implements SubmitJobRequestService
{
    private static Log log = LogFactory.getLog("eoms.input.service.submitjob-request-spooler");
    
    protected Log log()
    {
        return log;
    }
    
    public synchronized Request<SubmitJobRequestBody> createRequest(Map<String, String> aProperties) throws EOMSInputException
    {
        Request<SubmitJobRequestBody> request = new Request<SubmitJobRequestBody>();
        try
        {
            // Order matters: the home dir and the producer are made before the insert, so a
            // failing insert still reaches the catch blocks that roll the producer back.
            request.setID(systemService.getNextID());
            request.setUser(getCurrentUserName());
            request.setStatus(RequestStatus.ACTIVE);
            request.setCreated(new Date());
            request.incrementExpires(protractTime);
            request.setProperties(aProperties);
            request.setBody(new SubmitJobRequestBody());
            
            homeDirService.create(request.getUser(), request.getID());
            spoolerJobProducerService.createSpoolJobProducer(request.getID());
            requestDAO.insert(request);
            
            log.info("request created: "+request);
            fireCreated(request);
            return request;
        }
        catch(EOMSInputException e)
        {
            // Rollback removes and rolls back any producer made for this ID and only logs its own
            // errors, so the original exception is the one that reaches the caller.
            spoolerJobProducerService.rollbackSpoolJobProducer(request.getID());
            throw e;
        }
        catch(Throwable t)
        {
            spoolerJobProducerService.rollbackSpoolJobProducer(request.getID());
            throw new EOMSInputException("can not create request", t);
        }
    }
    public synchronized Request<SubmitJobRequestBody> allocateJob(String aRequestID) throws EOMSInputException
    {
        try
        {
            Request<SubmitJobRequestBody> request = requestDAO.selectByID(aRequestID);
            checkBeforeUpdate(request, aRequestID);

            // check if job already allocated ...
            if( request.getBody().getJobID()!=null )
            {
                log.warn("double allocate call");
                return request;
            }
            
            // allocate job ....
            SpoolJobProducer producer = spoolerJobProducerService.getSpoolJobProducer(request.getID());
            // The allocated locator is swapped for its info locator, and its string form is run
            // through locatorProvider. The string of that result is stored as the job ID.
            JobLocator locator = producer.allocate();
            locator = locator.getInfoJobLocator();
            request.getBody().setJobID(locatorProvider.getObjectLocator(locator.toString(), null).toString());

            // Allocation extends the expiry by protractTime, just as creation does.
            request.incrementExpires(protractTime);
            request.setUpdated(new Date());
            requestDAO.update(request);
            log.info("job allocated: "+request);
            fireUpdated(request);
            
            return request;
        }
        catch(EOMSInputException e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            throw new EOMSInputException(t.getMessage(), t);
        }
    }
    /**
     * Completes job
     */
    public synchronized Request<SubmitJobRequestBody> completeRequest(String aRequestID, String aName,
            String aMessage, Map<String, String> aProperties) throws EOMSInputException
    {
        try
        {
            Request<SubmitJobRequestBody> loaded = requestDAO.selectByID(aRequestID);
            checkBeforeUpdate(loaded, aRequestID);
            Request<SubmitJobRequestBody> request;
            
            // automatically allocate job if previously not done
            if( loaded.getBody().getJobID()==null )
            {
                log.info("try to allocate job before complete: "+loaded);
                request = allocateJob(loaded.getID());
            }
            else
            {
                request = loaded;
            }
            
            // ensure that all job-data are transferred
            List<JobData> data = request.getBody().getDataAsList();
            // Completion needs at least one job-data, and every item must be TRANSFERRED, the
            // status the transfer driver sets when a transfer completes. A single item still
            // TRANSFERING, for example, rejects the whole call.
            if( data.isEmpty() )
                throw new EOMSInputException("can not complete request["+request.getID()+"] without job-data");
            for(JobData next : data)
            {
                if( JobDataStatus.TRANSFERRED.equals(next.getStatus()) )
                    continue;
                
                // non complete transfered data found: reject completion ...
                throw new EOMSInputException("can not complete request["+request.getID()+"] " +
                		"with non-transferred job-data["+next.getName()+"]");
            }   
           
            // commit job ...
            SpoolJobProducer producer = spoolerJobProducerService.getSpoolJobProducer(request.getID());
            // Without a name, the first job-data names the commit: data [a.pdf, b.pdf] commits as
            // a.pdf. A given name must match existing job-data. If commit throws, the producer
            // stays registered, so a later abortRequest can still roll it back.
            if( aName==null )
                producer.commit(data.get(0).getName(), aProperties);
            else
            {
                // check existing jobData ... 
                if( request.getBody().hasJobData(aName)==false )
                    throw new EOMSInputException("no such jobData["+aName+"]");
                
                producer.commit(aName, aProperties);
            }
            // producer is now commited and can be release ...
            spoolerJobProducerService.releaseSpoolJobProducer(request.getID());
            
            // The request is terminated from here on. Its home dir is deleted first, and a refused
            // or failed delete is only logged, so it never blocks completion.
            request.setStatus(RequestStatus.TERMINATED);
            request.setTerminated(new Date());
            request.setUpdated(new Date());

            try
            {
                if( homeDirService.delete(request.getUser(), request.getID())==false )
                {
                    log.warn("couldn't delete request home dir["+homeDirService.get(request.getUser(), request.getID())+"]");
                }            
            }
            catch(Throwable t)
            {
                log.warn("problem during deletion of home dir of request["+request.getID()+"]: "+t.getMessage());
            }
            // The terminated state is persisted and announced only after a successful commit, so
            // listeners never see TERMINATED for uncommitted data.
            requestDAO.update(request);
            log.info("completed: "+request);
            fireUpdated(request);
            
            return request;
        }
        catch(EOMSInputException e)
        {
            throw e;
        }
        catch(Throwable t)
        {
            throw new EOMSInputException(t.getMessage(), t);
        }
    }
    
    public synchronized Request<SubmitJobRequestBody> abortRequest(String aRequestID, String aMessage) throws EOMSInputException
    {
        try
        {
            // The finally rolls back and drops the request's producer even when the base abort
            // throws. Rollback swallows its own errors, so it can't hide the abort's exception.
            return super.abortRequest(aRequestID, aMessage);
        }
        finally
        {
            spoolerJobProducerService.rollbackSpoolJobProducer(aRequestID);
        }
    }

    /**
     * Spooler job producer service bean setter
     */
    public void setSpoolerJobProducerService(AbstractSpoolerJobProducerService aSpoolerJobProducerService)
    {
        spoolerJobProducerService = aSpoolerJobProducerService;
    }
    
    
    /**
     * Producer access service
     */
    private AbstractSpoolerJobProducerService spoolerJobProducerService;
}
