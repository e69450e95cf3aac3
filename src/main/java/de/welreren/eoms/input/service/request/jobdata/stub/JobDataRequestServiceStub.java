/*
 * Completes job-data requests without forwarding them anywhere. The stored request is loaded and
 * checked, then refused if it holds no job data. Otherwise it is marked terminated, its per-user
 * request home directory is removed, and it is saved and announced to listeners. The DAO,
 * home-directory service, update check and event firing come from the endpoint base class.
 */
package de.welreren.eoms.input.service.request.jobdata.stub;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.JobDataRequestBody;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestStatus;
import de.welreren.eoms.input.exception.EOMSInputException;
import de.welreren.eoms.input.service.request.jobdata.JobDataRequestServiceEndpoint;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobDataRequestServiceStub extends JobDataRequestServiceEndpoint {
    
    private static Log log = LogFactory.getLog( "eoms.input.service.jobdata-request-stub" );
    
    protected Log log() {
        return log;
    }
    
    /**
     * Synchronized so that concurrent completions on this instance run one after another and
     * cannot both read and write the same stored request.
     */
    @Override
    public synchronized Request<JobDataRequestBody> completeRequest( String aRequestID, String aMessage ) 
    throws EOMSInputException {
        try {
            Request<JobDataRequestBody> request = requestDAO.selectByID( aRequestID );
            checkBeforeUpdate( request, aRequestID );
            
            List<JobData> data = request.getBody().getDataAsList();
            
            // Checked before any field is changed, so a rejected request stays exactly as stored.
            if ( data.isEmpty() ) 
                throw new EOMSInputException( "can not complete request[" +
                    request.getID() + "] without job-data" );
            
            request.setStatus( RequestStatus.TERMINATED );
            request.setTerminated( new Date() );
            request.setUpdated( new Date() );
            // A failed or throwing directory deletion is only logged, and the request is still
            // saved as terminated.
            try {
                if ( !homeDirService.delete( request.getUser(), request.getID() ) ) {
                    log.warn( "couldn't delete request home dir[" + 
                        homeDirService.get( request.getUser(), request.getID() ) + "]" );
                }
            } catch ( Throwable t ) {
                log.warn( "problem during deletion of request home dir[" + 
                    homeDirService.get( request.getUser(), request.getID() ) + "]" + t.getMessage() );
            }
            requestDAO.update( request );
            log.info( "completed: " + request );
            fireUpdated( request );
          
            return request;
            
        } catch ( EOMSInputException e ) {
            throw e;
        } catch ( Throwable t ) {
            throw new EOMSInputException( t.getMessage(), t );
        }        
    }

}
