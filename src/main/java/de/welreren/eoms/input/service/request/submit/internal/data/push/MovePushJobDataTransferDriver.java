package de.welreren.eoms.input.service.request.submit.internal.data.push;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.submit.internal.data.AbstractJobDataTransferDriver;
import de.welreren.eoms.input.service.request.submit.internal.data.InputStreamBuilder;
import de.welreren.eoms.input.service.request.submit.internal.data.OutputStreamBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PUSH Driver schiebt Daten von einer Session zu einer anderen Session <br>
 * Die Datei wird verschoben, wenn kein Stream-Stack benutzt wird, sonst kopiert;
 * anschliessend wird an der Quelle eine ".moved"-Markierungsdatei angelegt.
 */
public class MovePushJobDataTransferDriver extends AbstractJobDataTransferDriver {
   private static Log log = LogFactory.getLog( "eoms.input.service.data-push-driver" );
   @Override
   protected Log log() {
      return log;
   }

   /**
    * 64k buffer size
    */
   private static final int K_64 = 65536;

   /**
    * Keeps the file strictly inside aHomeDir. With home /data/req, "../x" normalizes to /data/x
    * and "." to /data/req, and both throw. Path.startsWith compares whole name elements, so
    * /data/req2 does not match.
    */
   private static File resolveInHome(File aHomeDir, String aName) throws IOException {
      Path home = aHomeDir.toPath().toAbsolutePath().normalize();
      File file = new File(aHomeDir, aName);
      Path resolved = file.toPath().toAbsolutePath().normalize();
      if (!resolved.startsWith(home) || resolved.equals(home))
         throw new IOException("invalid job data name: " + aName);
      return file;
   }

   @Override
   protected void doTransfer() throws Exception {
      try {

         InputStream in = null;
         OutputStream out = null; 
         
         try {
            Request<?> sourceRequestLoaded = sourceRuntime.getRequestService().getByIDProtected(sourceRequest);
            RequestHomeDir sourceRequestHome = sourceRuntime.getRequestHomeDirService().get(sourceRequestLoaded.getUser(), sourceRequestLoaded.getID());
            File sourceHomeDir = sourceRuntime.getRequestHomeDirService().localize(sourceRequestHome);
            File sourceFile = resolveInHome(sourceHomeDir, data.getName());
  
            Request<?> targetRequestLoaded = targetRuntime.getRequestService().getByIDProtected(targetRequest);
            RequestHomeDir targetRequestHome = targetRuntime.getRequestHomeDirService().get(targetRequestLoaded.getUser(), targetRequestLoaded.getID());
            File targetHomeDir = targetRuntime.getRequestHomeDirService().localize(targetRequestHome);
            File targetFile = resolveInHome(targetHomeDir, data.getName());
            
            // simple move, falls back to copying
            if (isStreamStackUsed(data) || !sourceFile.renameTo(targetFile)) {
            
               in = new InputStreamBuilder(data, new FileInputStream(sourceFile)).build();
               // Reached when a stream stack is used, because the bytes must then pass through the
               // built streams, or when renameTo returned false. Append is false, so an existing
               // target is overwritten.
               out = new OutputStreamBuilder(data, new FileOutputStream(targetFile, false)).build();
               
               byte[] buf = new byte[K_64];
               int len;
               // Copies in 64 KiB chunks and checks the interrupted flag before each write. A read
               // of 0 or less ends the loop.
               while ((len = in.read(buf)) > 0) {
                  if (interrupted)
                     break;
                  
                  out.write(buf, 0, len);
               }
               out.close();
            }
            
            // Created after both the rename and a complete copy. createNewFile leaves an existing
            // marker untouched.
            if (!interrupted)
               new File(sourceFile.getAbsolutePath() + ".moved").createNewFile();
         }
         finally {
            
            // Each close has its own try, so a failure closing the input still lets the output
            // close. Errors here are dropped; a failed close of a complete output fails above.
            try { if (in != null) in.close();} catch (Throwable e) {}
            try { if (out != null) out.close();} catch (Throwable e) {}
         }
         
         // Checked only after the streams are closed. The outer catch logs this RuntimeException
         // and rethrows it like any other failure.
         if (interrupted) {
            throw new RuntimeException("transfer interrupted");
         }

      } catch (Exception ex) {
         log.error("transfer failed " + ex.getMessage());
         throw ex;
      }

   }
}
