/*
 * Downloads one job data item from its URI into the request's home directory and reports progress
 * through the job data status. The status is set to RECEIVING first. The target file is then
 * resolved and rejected if its name would place it outside the home directory. Only ftp, http,
 * https and file URIs are accepted. Data is copied in 64 KiB chunks through the stream built by
 * OutputStreamBuilder, and the status becomes RECEIVED. Any failure, including an interrupt, sets
 * the status to CANCELLED and is rethrown.
 */
package de.welreren.eoms.input.service.request.submit.internal.producer;

import de.welreren.eoms.input.JobDataStatus;
import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestHomeDir;
import de.welreren.eoms.input.service.request.submit.internal.data.OutputStreamBuilder;
import de.welreren.eoms.input.util.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JobProducerPushDriver extends AbstractJobProducerPushDriver {
	private static Log log = LogFactory.getLog("eoms.input.service.producer-push-driver");

	protected Log log() {
		return log;
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links. The trailing separator stops a
	 * sibling such as /h/r2/x from matching base /h/r. A name that resolves to the base itself is
	 * not inside.
	 */
	private static boolean isInside(File aBase, File aFile) throws IOException {
		String base = aBase.getCanonicalPath();
		String path = aFile.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	public void transfer() throws Exception {
		try {
			// Inside the try, so a failure while setting this status also leads to the CANCELLED
			// attempt.
			this.service.setJobDataStatus(this.request, this.data.getName(), JobDataStatus.RECEIVING, "receiving");
			log().info("receiving");

			InputStream in = null;
			OutputStream out = null;

			try {
				Request<?> loaded = this.service.getByIDProtected(this.request);
				RequestHomeDir requestHome = this.homeDirService.get(loaded.getUser(), loaded.getID());
				File homeDir = this.homeDirService.localize(requestHome);
				File targetFile = new File(homeDir, this.data.getName());
				if (!isInside(homeDir, targetFile)) {
					throw new Exception("data name not allowed[" + this.data.getName() + "]");
				}
				String scheme = this.data.getUri().getScheme();

				if (!"ftp".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)
						&& !"file".equalsIgnoreCase(scheme)) {
					throw new Exception("uri scheme not allowed[" + scheme + "]");
				}
				URL url = this.data.getUri().toURL();
				url = URLUtil.getURLWithoutProperties(url);
				in = url.openConnection().getInputStream();
				out = new OutputStreamBuilder(this.data, new FileOutputStream(targetFile, false)).build();
				byte[] buf = new byte[K_64];
				int len;
				// Stops at end of input, on a read of zero bytes, or when interrupt() has set the
				// flag.
				while ((len = in.read(buf)) > 0 && !this.interrupted) {
					out.write(buf, 0, len);
				}
				// Closing here lets a failure on close count as a transfer failure; the second
				// close in finally ignores any error.
				out.close();
			} finally {
				try {
					if (in != null) in.close();
				} catch (Throwable e) {
					// ignore
				}
				try {
					if (out != null) out.close();
				} catch (Throwable e) {
					// ignore
				}
			}
			// Checked after the streams are closed; the exception is caught below so the data is
			// marked CANCELLED.
			if (this.interrupted) throw new RuntimeException("transfer interrupted");
			this.service.setJobDataStatus(this.request, this.data.getName(), JobDataStatus.RECEIVED, "receive complete");
			log().info("data received - now checking sum");
		} catch (Throwable t) {
			log().error("data transfer failed for data[" + this.data.getName() + "] in request[" + this.request + "]", t);
			try {
				this.service.setJobDataStatus(this.request, this.data.getName(), JobDataStatus.CANCELLED, t.getMessage());
			} catch (Throwable th) {
				log().error("job couldn't be cancelled", th);
			}
			// The original failure is kept as the cause of the rethrown exception.
			throw new Exception(t);
		}
	}

}
