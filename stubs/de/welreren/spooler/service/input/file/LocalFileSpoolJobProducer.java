/*
 * Stand-in for the spooler's file-drop producer (outside code that no registry serves): writes or
 * moves the job's files into the spool folder on this machine.
 */
package de.welreren.spooler.service.input.file;

import de.welreren.spooler.service.input.AbstractSpoolJobProducer;
import de.welreren.spooler.service.input.SpoolJobProducerLocal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class LocalFileSpoolJobProducer extends AbstractSpoolJobProducer implements SpoolJobProducerLocal {

	private File workDir;

	public LocalFileSpoolJobProducer(Map<String, String> aVariables) {
		super(aVariables);
	}

	public void setWorkDir(File aWorkDir) {
		workDir = aWorkDir;
	}

	private File target(String aName) throws Exception {
		File dir = new File(workDir, getJobDirName());
		if (!dir.mkdirs() && !dir.isDirectory())
			throw new IOException("can not create job dir[" + dir + "]");
		return new File(dir, aName);
	}

	public OutputStream open(String aName) throws Exception {
		return new FileOutputStream(target(aName));
	}

	public void move(File aFile, String aName) throws Exception {
		Files.move(aFile.toPath(), target(aName).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
