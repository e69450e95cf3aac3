/*
 * Supplies the block size and the start of each next ID block.
 */
package de.welreren.eoms.input.service.system;

public interface SystemDAO {

  public long interval() throws Exception;
  
  public long next() throws Exception;

}
