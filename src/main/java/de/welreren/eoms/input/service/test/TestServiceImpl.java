/*
 * Implements TestService by returning the current time from all three getters, whatever their
 * names say; start and stop do nothing.
 */
package de.welreren.eoms.input.service.test;

import de.welreren.eoms.input.TestService;

import java.util.Date;

public class TestServiceImpl implements TestService {

  public void start() throws Exception {
  }
  
  public void stop() {
  }
  
  @Override
  public Date getTime() throws Exception {
    return new Date();
  }

  @Override
  public Date getTimeUserSecured() throws Exception {
    return new Date();
  }
  
  @Override
  public Date getTimeReallySecured() throws Exception {
    return new Date();
  }
  
}
