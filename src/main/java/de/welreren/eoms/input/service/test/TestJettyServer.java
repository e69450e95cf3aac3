/*
 * Starts an embedded Jetty server that serves a WAR under the /eoms-input context, taking an
 * optional host, WAR path and port from arguments 0, 1 and 2, each with a built-in default.
 */
package de.welreren.eoms.input.service.test;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.bio.SocketConnector;
import org.mortbay.jetty.webapp.WebAppContext;
import org.mortbay.thread.BoundedThreadPool;

public class TestJettyServer {

  public static void main(String[] args) throws Exception {

    Server server = new Server();

    SocketConnector connector = new SocketConnector();

    if (args.length > 2) {
      // A non-numeric third argument makes parseInt throw before the server starts.
      connector.setPort(Integer.parseInt(args[2]));
    } else {
      connector.setPort(80);
    }

    if (args.length > 0) {
      connector.setHost(args[0]);
    } else {
      connector.setHost("192.168.128.28");
    }

    server.addConnector(connector);

    WebAppContext wac = new WebAppContext();
    wac.setContextPath("/eoms-input");

    if (args.length > 1) {
      wac.setWar(args[1]);
    } else {
      wac.setWar("dist/eoms-input.war");
    }

    server.setHandler(wac);

    server.setStopAtShutdown(true);

    server.setSendServerVersion(true);

    BoundedThreadPool bt = new BoundedThreadPool();
    // Equal minimum and maximum give a fixed pool of 10 threads.
    bt.setMaxThreads(10);
    bt.setMinThreads(10);
    server.setThreadPool(bt);

    server.start();

    // Prints the pool's thread count once start() has returned.
    System.out.println(server.getThreadPool().getThreads());
  }

}
