package de.welreren.eoms.input.service.request.submit.spooler;

import de.welreren.spooler.service.input.SpoolJobProducer;
import de.welreren.spooler.service.input.SpoolJobProducerSessionService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Abstracts spool-job-producer service
 * 
 */
abstract public class AbstractSpoolerJobProducerService
{
    /**
     * Returns used Commons Logging Log instance.
     */
    abstract protected Log log();
    
    public void start() throws Exception
    {
        // The map exists only after start(). Create, get, release and rollback all use it, so none
        // of them can be called before start(). Each call to start() also replaces the map and
        // drops every registered producer.
        producers = new HashMap<String, SpoolJobProducer>(10);
    }
    public void stop()
    {
        
    }
    /**
     * Creates spool job producer
     * @param aRequestID associated request-id
     * @throws Exception can not create producer
     */
    public abstract SpoolJobProducer createSpoolJobProducer(String aRequestID) throws Exception;
    /**
     * Returns already created spool job producer
     * @param aRequestID associated request id
     * @throws Exception can not retrieve producer
     */
    public synchronized SpoolJobProducer getSpoolJobProducer(String aRequestID) throws Exception
    {
        // There is one entry per request id. A missing entry is an error here, while release and
        // rollback just find nothing.
        SpoolJobProducer result = producers.get(aRequestID);
        if( result==null )
            throw new RuntimeException("request["+aRequestID+"] does not have a spool-job-producer");
        return result;
    }    
    /**
     * Release producer from given request. Caller is responsible
     * for rollback or commit.
     */
    public synchronized SpoolJobProducer releaseSpoolJobProducer(String aRequestID)
    {
        // Returns null when the request has no producer. The producer is only unregistered, not
        // committed or rolled back.
        return producers.remove(aRequestID);
    }
    /**
     * Performs rollback and release producer from given request.
     * No exception will occur during rollback, but an warning log-message
     */
    public synchronized void rollbackSpoolJobProducer(String aRequestID)
    {
        try
        {
            // The producer is removed before rollback, so the entry is gone even when rollback
            // throws.
            SpoolJobProducer producer = producers.remove(aRequestID);
            if( producer != null )
            {
                producer.rollback();
            }
        }
        catch(Throwable t)
        {
            // Any Throwable is logged as a warning and never rethrown. Callers can run this in
            // cleanup paths without masking their own exception.
            log().warn("can not rollback spool-job-producer in request["+aRequestID+"]: "+t.getMessage());
        }
    }    
    
    /**
     * Spooler service bean setter
     */
    public void setSpoolerService(SpoolJobProducerSessionService aSpoolerService)
    {
        spoolerService = aSpoolerService;
    }        
    
    /**
     * Associated spooler session service
     */
    protected SpoolJobProducerSessionService spoolerService;
    
    
    /**
     * Contains all existings producers
     */
    protected Map<String,SpoolJobProducer> producers;
}
