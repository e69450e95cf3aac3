/*
 * Builds one FTP spool-job producer per session ID and records it in the inherited producers map.
 * Each producer is configured from the host, port, user and password set on this service and bound
 * to the inherited spooler service. A second request for the same session fails.
 */
package de.welreren.eoms.input.service.request.submit.spooler.ftp;

import de.welreren.eoms.input.service.request.submit.spooler.AbstractSpoolerJobProducerService;
import de.welreren.spooler.service.input.SpoolJobProducer;
import de.welreren.spooler.service.input.ftp.FTPSpoolJobProducer;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A FTP-specific implementation of the spooler-job-producer-service <br>
 * The tags <i>host</i>, <i>port</i>, <i>user</i> and <i>password</i> need to be provided by the configuration.<br>
 */
public class FTPSpoolerJobProducerService extends AbstractSpoolerJobProducerService {

  private static Log log = LogFactory.getLog("eoms.input.service.spooler-job-producer-ftp");
  private String host;
  private int port;
  private String user;
  private String password;

  /*----------------------------------------- methods -----------------------------------------*/
  
  @Override
  protected Log log() {
    return log;
  }

  /**
   * Synchronized so the containsKey check and the put act as one step. Otherwise two concurrent
   * calls for the same session could both pass the check, and the later put would replace the
   * first producer.
   */
  @Override
  public synchronized SpoolJobProducer createSpoolJobProducer(String aSessionID) throws Exception {
    if (producers.containsKey(aSessionID))
      throw new RuntimeException("session[" + aSessionID + "] already has spool-job-producer");
    
    // The producer starts with an empty property map, and its connection settings come only from
    // the setters below, applied before it is registered.
    FTPSpoolJobProducer ftpProducer = new FTPSpoolJobProducer(new HashMap<String, String>());
    ftpProducer.setHost(host);
    ftpProducer.setPort(port);
    ftpProducer.setUserName(user);
    ftpProducer.setPassword(password);
    ftpProducer.setService(spoolerService);
    producers.put(aSessionID, ftpProducer);

    return ftpProducer;
  }

  public void setHost(String aHost) {
    host = aHost;
  }

  public void setPort(int aPort) {
    port = aPort;
  }

  public void setUser(String aUser) {
    user = aUser;
  }

  public void setPassword(String aPassword) {
    password = aPassword;
  }
}
