/*
 * Test transfer driver that rewrites a job-data file in place through the configured stream stack.
 * It finds the file in the source request's home directory, renames it aside, reads it through the
 * InputStreamBuilder stack and writes the result back under the original name. When no stream
 * stack is used, the file is left untouched. onTransferStart and onTransferComplete mark the job
 * data TRANSFERING and then TRANSFERRED through the source runtime's request service.
 */
package de.welreren.eoms.input.service.request.submit.stub;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.submit.internal.data.AbstractJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.InputStreamBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Driver for JobDataTransfer in the stub-environment; it only passes the data through the stream stack.
 */
public class TestJobDataTransferDriver extends AbstractJobDataTransferDriver {

  private static Log log = LogFactory.getLog("eoms.input.service.test-driver");
  private static final int K_64 = 64 * 1024;  // buffer size = 64K

  @Override
  protected Log log() {
    return log;
  }

  /**
   * Pass through with both streams
   */
  @Override
  protected void doTransfer() throws Exception {
    try {
      // find source-file
      InputStream in = null;
      OutputStream out = null;
      try {
        // The request is loaded so that its user and ID can resolve the home directory, which
        // localize turns into a local File.
        Request<?> sourceRequestLoaded = sourceRuntime.getRequestService().getByIDProtected(sourceRequest);
        RequestHomeDir sourceRequestHome = sourceRuntime.getRequestHomeDirService().get(sourceRequestLoaded.getUser(), sourceRequestLoaded.getID());
        File sourceHomeDir = sourceRuntime.getRequestHomeDirService().localize(sourceRequestHome);
        File sourceFile = new File(sourceHomeDir, data.getName());
        if (isStreamStackUsed(data)) {
          // rename input-file first and pass stack into new input-Stream
          File renamedSourceFile = new File(sourceHomeDir, data.getName() + ".ren");
          boolean success = false;
          int ct = 0;
          // Up to 10 attempts are made, each failure followed by a 100 ms sleep, so it gives up
          // after about one second of waiting.
          while (!success && ct < 10) {
            ct++;
            success = sourceFile.renameTo(renamedSourceFile);
            if (!success) {
              Thread.sleep(100);
            }
          }
          if (!success) {
            throw new Exception("not able to rename file" + sourceFile);
          }
            
          in = new InputStreamBuilder(data, new FileInputStream(renamedSourceFile)).build();
          out = new BufferedOutputStream(new FileOutputStream(sourceFile));
          byte[] buf = new byte[K_64];
          int len;
          // Copying stops at end of stream, where read returns -1, or as soon as interrupted is
          // set; an interruption leaves partial output that the check after the finally block
          // turns into an error.
          while ((len = in.read(buf)) > 0 && !interrupted) {
            out.write(buf, 0, len);
          }
          // Closing here flushes the buffer and lets write errors propagate, unlike the second
          // close in finally, which swallows them.
          out.close();
        }
      } finally {
        try {
          if (in != null) in.close();
        } catch (Throwable t) {}
        try {
          if (out != null) out.close();
        } catch (Throwable t) {}
      }
      // The RuntimeException is caught by the outer handler, logged and rethrown like any other
      // failure.
      if (interrupted) throw new RuntimeException("transfer interrupted");
    } catch (Exception e) {
      log.error("transfer failed " + e.getMessage());
      throw e;
    }
  }

  @Override
  protected void onTransferComplete() throws Exception {
    sourceRuntime.getRequestService().setJobDataStatus(sourceRequest, data.getName(), JobDataStatus.TRANSFERRED, "transfer complete");
    log.info("transferred to test");
  }

  @Override
  protected void onTransferStart() throws Exception {
    sourceRuntime.getRequestService().setJobDataStatus(sourceRequest, data.getName(), JobDataStatus.TRANSFERING, "transfering");
    log.info("transfering to test");
  }
}
