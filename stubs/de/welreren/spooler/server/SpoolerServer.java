/*
 * Stand-in for the spooler server's process (outside code that no registry serves): serves the
 * Spooler's services over Spring's HTTP invoker on 127.0.0.1. The job service takes only calls
 * that carry a session of the login service (HTTP basic: user and session id).
 *
 * SpoolerServer <settings file>; settings: spooler.port, spooler.dir, spooler.user,
 * spooler.password, spooler.run-millis
 */
package de.welreren.spooler.server;

import de.welreren.spooler.service.input.SpoolJobProducerSessionService;
import de.welreren.spooler.ws.job.JobService;
import de.welreren.spooler.ws.security.OMSSpoolerAuthenticationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Properties;

import javax.xml.bind.DatatypeConverter;

import org.springframework.remoting.httpinvoker.SimpleHttpInvokerServiceExporter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SpoolerServer {

	private static SimpleHttpInvokerServiceExporter export(Object aService, Class<?> aInterface) {
		SimpleHttpInvokerServiceExporter exporter = new SimpleHttpInvokerServiceExporter();
		exporter.setService(aService);
		exporter.setServiceInterface(aInterface);
		exporter.afterPropertiesSet();
		return exporter;
	}

	/** starts the spooler of aSettings; returns its HTTP server */
	public static HttpServer start(Properties aSettings) throws IOException {
		File dir = new File(aSettings.getProperty("spooler.dir", "spool"));
		dir.mkdirs();
		final Spooler spooler = new Spooler(dir, aSettings.getProperty("spooler.user", "oms"),
				aSettings.getProperty("spooler.password", "oms"),
				Long.parseLong(aSettings.getProperty("spooler.run-millis", "1000")));
		HttpServer server = HttpServer.create(
				new InetSocketAddress("127.0.0.1", Integer.parseInt(aSettings.getProperty("spooler.port", "62616"))), 0);
		server.createContext("/OMSSpoolerAuthenticationService", export(spooler, OMSSpoolerAuthenticationService.class));
		server.createContext("/SpoolJobProducerSessionService", export(spooler, SpoolJobProducerSessionService.class));
		final HttpHandler jobs = export(spooler, JobService.class);
		server.createContext("/JobService", new HttpHandler() {
			public void handle(HttpExchange aExchange) throws IOException {
				String auth = aExchange.getRequestHeaders().getFirst("Authorization");
				String[] session = auth != null && auth.startsWith("Basic ")
						? new String(DatatypeConverter.parseBase64Binary(auth.substring(6)), "UTF-8").split(":", 2)
						: new String[0];
				if (session.length == 2 && spooler.isSession(session[0], session[1])) {
					jobs.handle(aExchange);
				} else {
					aExchange.sendResponseHeaders(401, -1);
					aExchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		if (args.length > 0) {
			try (InputStream in = new FileInputStream(args[0])) {
				settings.load(in);
			}
		}
		HttpServer server = start(settings);
		System.out.println("spooler stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
