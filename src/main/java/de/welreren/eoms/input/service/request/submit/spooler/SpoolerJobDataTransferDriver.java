/*
 * Moves one job-data file from a request's home folder into that request's spool job producer. The
 * producer is looked up by request ID, so createSpoolJobProducer must have run for the request
 * beforehand, otherwise the lookup throws. onTransferStart and onTransferComplete mark the data
 * TRANSFERING and then TRANSFERRED, which is the status the submit service checks before it
 * commits a request.
 */
package de.welreren.eoms.input.service.request.submit.spooler;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.submit.internal.data.AbstractJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.InputStreamBuilder;
import de.welreren.spooler.service.input.SpoolJobProducer;
import de.welreren.spooler.service.input.SpoolJobProducerLocal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Transfer driver to the spooler system
 * 
 */
public class SpoolerJobDataTransferDriver extends AbstractJobDataTransferDriver
{
    private static Log log = LogFactory.getLog("eoms.input.service.spooler-driver");

    protected Log log()
    {
        return log;
    }    
    
    public SpoolerJobDataTransferDriver()
    {    
    }

    /**
     * Spooler job producer service bean setter
     */
    public void setSpoolerJobProducerService(AbstractSpoolerJobProducerService aSpoolerJobProducerService)
    {
        spoolerJobProducerService = aSpoolerJobProducerService;
    }
    
    protected void doTransfer() throws Exception
    {
        try
        {
            InputStream in = null; 
            OutputStream out = null;
            try
            {
                // The source file is the job-data name inside the home dir of the request's owner
                // and ID; data named a.pdf, for example, is read from the file a.pdf in that
                // folder.
                Request<?> loaded = sourceRuntime.getRequestService().getByIDProtected(sourceRequest);
                RequestHomeDir sourceSessionHome = sourceRuntime.getRequestHomeDirService().get(loaded.getUser(), loaded.getID());
                File sourceHomeDir = sourceRuntime.getRequestHomeDirService().localize(sourceSessionHome);
                File sourceFile = new File(sourceHomeDir, data.getName());
          
                // initialize buffer and destination target ...
                SpoolJobProducer producer = spoolerJobProducerService.getSpoolJobProducer(sourceRequest);
                // Fast path: a producer with local move support takes the file by moving it under
                // its own name, with no copy. This happens only when isStreamStackUsed is false
                // for this data, because the move bypasses the stream built by InputStreamBuilder.
                if( producer instanceof SpoolJobProducerLocal && !isStreamStackUsed(data) )
                {
                    // fast way ...
                    SpoolJobProducerLocal local = (SpoolJobProducerLocal)producer;
                    local.move(sourceFile, sourceFile.getName());
                }
                else
                {
                    // must go the slow way ....
                    in = new InputStreamBuilder(data, new FileInputStream(sourceFile)).build();
                    out = producer.open(sourceFile.getName());
                    
                    // do transfer cycle ...
                    byte[] buf = new byte[K_64];
                    int len;
                    while( (len=in.read(buf))>0 )
                    {
                        if( interrupted )
                            break;
                        out.write(buf, 0, len);
                    }
                }
            }
            finally
            {
                // Close errors are swallowed so they can't replace an exception already thrown by
                // the transfer. Each stream is closed in its own try, so a failure closing one
                // does not leave the other open.
                try
                {
                    if( in!=null )
                        in.close();
                }
                catch(Throwable ignore)
                {                    
                }
                try
                {
                    if( out!=null )
                        out.close();
                }
                catch(Throwable ignore)
                {                    
                }
            }
            
            // An interrupted copy has written only part of the data, so it is turned into a
            // failure instead of a normal return.
            if( interrupted )
            {
                throw new RuntimeException("transfer interrupted");
            }
        }
        catch(Exception e)
        {
            // Logs and rethrows the same exception, so the caller still sees the failure.
            log.error("transfer failed "+e.getMessage());
            throw e;
        }
    }
    
    /**
     * Sets necessary states
     */    
    protected void onTransferComplete() throws Exception
    {
        sourceRuntime.getRequestService().setJobDataStatus(sourceRequest, data.getName(),
                JobDataStatus.TRANSFERRED, "transfer complete");
        log.info("transferred to spooler");
    }
    /**
     * Sets necessary states
     */    
    protected void onTransferStart() throws  Exception
    {
        sourceRuntime.getRequestService().setJobDataStatus(sourceRequest, data.getName(),
                JobDataStatus.TRANSFERING, "transfering");
        log.info("transfering to spooler");
    }
    
    /**
     * 64k
     */
    private static final int K_64 = 0x0010000;  // 64k
    
    /**
     * Associated backend/spooler service
     */
    private AbstractSpoolerJobProducerService spoolerJobProducerService;
}
