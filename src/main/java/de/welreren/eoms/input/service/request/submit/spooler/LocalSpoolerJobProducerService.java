/*
 * Keeps one local file-drop spool job producer per request ID in the base class's shared map, each
 * writing into the spooler home folder. Both start() and setSpoolerHome must run before
 * createSpoolJobProducer: start() creates the map, and the work dir is read from the field as it
 * is at that moment.
 */
package de.welreren.eoms.input.service.request.submit.spooler;

import de.welreren.spooler.service.input.SpoolJobProducer;
import de.welreren.spooler.service.input.file.LocalFileSpoolJobProducer;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Spool-job-producer service for local spooler file-drop folder
 * 
 */
public class LocalSpoolerJobProducerService extends AbstractSpoolerJobProducerService
{
    private static Log log = LogFactory.getLog("eoms.input.service.spooler-job-producer");

    protected Log log()
    {
        return log;
    }    
    /**
     * A second create for the same request ID throws, so an existing producer that may hold
     * uncommitted data is never replaced.
     */
    public synchronized SpoolJobProducer createSpoolJobProducer(String aRequestID) throws Exception
    {
        if( producers.containsKey(aRequestID) )
            throw new RuntimeException("request["+aRequestID+"] already has spool-job-producer");
        
        LocalFileSpoolJobProducer localProducer = new LocalFileSpoolJobProducer(new HashMap<>());
        localProducer.setWorkDir(spoolerHome); 
        localProducer.setService(spoolerService);
        producers.put(aRequestID, localProducer);
        return localProducer;
    }   
    
    /**
     * Spooler home setter 
     */
    public void setSpoolerHome(String aSpoolerHome)
    {
        spoolerHome = new File(aSpoolerHome);
    }
    
    private File spoolerHome;
}
