/*
 * Factory that gives each job-data entry its own TestJobDataTransferDriver, bound to the request's
 * ID, the injected runtime and that entry; start and stop only log. setRuntime has to be called
 * before create, because each driver keeps the runtime it received at creation.
 */
package de.welreren.eoms.input.service.request.submit.stub;

import de.welreren.eoms.input.JobData;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestRuntime;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.submit.SubmitJobRequestServiceProtected;
import de.welreren.eoms.input.service.request.submit.internal.data.AbstractJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.ErrorJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.TransferJobDataDriverFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * TEST-Factory for creation of JobData-Transfer-Drivers in the stub-environment.
 */
public class TestTransferJobDataDriverFactory implements TransferJobDataDriverFactory {

  private static Log log = LogFactory.getLog("eoms.input.service.test-transfer-factory");
  private RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> runtime;

  /*----------------------------------------- methods -----------------------------------------*/

  public void start() throws Exception {
    log.info("started");
  }

  public void stop() {
    log.info("stopped");
  }

  /**
   * Create a new transfer-driver for one data.
   * @param aRequest - the submit-request of the job
   * @param aData - one jobdata-element
   * @return a transfer-driver, or an error-driver if the setup failed
   */
  @Override
  public TransferJobDataDriver create(Request<SubmitJobRequestBody> aRequest, JobData aData) {
    // Any exception during setup, including one from a null request, is caught and wrapped in an
    // ErrorJobDataTransferDriver. As a result create always returns a driver instead of throwing.
    AbstractJobDataTransferDriver driver;
    try {
      driver = new TestJobDataTransferDriver();
      driver.setSourceRequest(aRequest.getID());
      driver.setSourceRuntime(runtime);
      driver.setJobData(aData);
    } catch (Exception e) {
      driver = new ErrorJobDataTransferDriver(e);
    }
    
    return driver;
  }

  public void setRuntime(RequestRuntime<SubmitJobRequestBody, SubmitJobRequestServiceProtected> aRuntime) {
    runtime = aRuntime;
  }
}
