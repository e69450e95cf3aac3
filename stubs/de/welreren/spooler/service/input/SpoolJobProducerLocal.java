/*
 * Stand-in for the spooler's local job producer (outside code that no registry serves): a producer
 * on the spooler's own file system, which can move a file into the job.
 */
package de.welreren.spooler.service.input;

import java.io.File;

public interface SpoolJobProducerLocal extends SpoolJobProducer {

	void move(File aFile, String aName) throws Exception;
}
