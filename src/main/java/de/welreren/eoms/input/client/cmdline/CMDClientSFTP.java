/*
 * Submits one local file as a print job through a remote SFTP job producer configured by Spring.
 * main reads twelve positional arguments into the fields and calls print. print loads the SFTP
 * producer context, overrides its connection placeholders with those fields, and calls createJob.
 * createJob authenticates the user, parses var into job properties, and hands the file URI to the
 * producer. It then polls the producer's status until it leaves PROCESSING, and returns the job ID
 * on READY; on any other outcome it aborts the request. The security context is cleared in every
 * case.
 */
package de.welreren.eoms.input.client.cmdline;

import de.welreren.eoms.input.Request;
import de.welreren.eoms.input.RequestBodyStatus;
import de.welreren.eoms.input.SubmitJobRequestBody;
import de.welreren.eoms.input.service.request.submit.internal.producer.JobProducer;
import de.welreren.eoms.input.service.request.submit.internal.producer.JobProducerFactory;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class CMDClientSFTP {

	
	private String user;

	private String passwd;

	private String protocol;

	private String host;

	private String port;

	private String sftpHost;

	private String sftpPassword;

	private String sftpPort;

	private String sftpUser;

	/**
	 * Sent as the zip query parameter of the job-data URI built in createJob.
	 */
	private boolean zip;

	private String fileName;

	/**
	 * Comma-separated key=value pairs, which createJob splits into the properties passed to
	 * completeRequest.
	 */
	private String var;

	/**
	 * erzeugt einen Job und produziert diesen.
	 * 
	 * @param aContext
	 * @return is est erfolgreich, liefert die Methode die ID des Jobs im Service
	 *         zurück
	 * @throws Exception
	 */
	private String createJob(ClassPathXmlApplicationContext aContext) throws Exception {
		JobProducer producer = null;
		// Stays true until completeRequest has returned, so any exception or bad status before
		// that makes the finally block abort the producer's request.
		boolean rollback = true;
		String message = "";
		try {
			AuthenticationManager am = (AuthenticationManager) aContext.getBean("authenticationManager");
			// A null user or password is sent as an empty string, and both are trimmed.
			String userName = user == null ? "" : user.trim();
			String password = passwd == null ? "" : passwd.trim();
			UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(userName, password);
			Authentication auth;
			try {
				auth = am.authenticate(token);
			} catch (BadCredentialsException e) {
				throw new Exception("bad docxworld credentials", e);
			}
			// The authentication lives in the thread's security context for the producer calls
			// below and is cleared again in the finally block.
			SecurityContextHolder.getContext().setAuthentication(auth);
			File file = new File(fileName);
			Map<String, String> properties = new HashMap<String, String>();
			// Each comma closes one pair: for "a=1,b=2" the loop stores a=1, and the last pair,
			// b=2, is stored after the loop; a pair without '=' makes substring throw.
			int pos = var.indexOf(",");
			int posalt = 0;
			while (pos > -1) {
				properties.put(var.substring(posalt, var.indexOf("=", posalt)),
						var.substring(var.indexOf("=", posalt) + 1, pos));
				posalt = pos + 1;
				pos = var.indexOf(",", posalt);
			}
			properties.put(var.substring(posalt, var.indexOf("=", posalt)),
					var.substring(var.indexOf("=", posalt) + 1, var.length()));
			JobProducerFactory factory = (JobProducerFactory) aContext.getBean("jobProducerFactory");
			if (factory == null) {
				throw new Exception("no jobProducerFactory");
			}
			producer = factory.getProducer(new HashMap<>());
			if (producer == null) {
				throw new Exception("no jobProducer");
			}
			URI uri = file.toURI();
			// For a file /tmp/x.pdf with zip true, this yields
			// file:/tmp/x.pdf?zip=true&ziplevel=9.
			uri = new URI(uri.toString() + "?zip=" + isZip() + "&ziplevel=9");
			producer.addJobData(uri, file.getName());
			// wait for completed status
			RequestBodyStatus status = RequestBodyStatus.PROCESSING;
			// Polls every 100 ms while the status is PROCESSING, calling protractRequest before
			// each pause; any other status ends the loop.
			while (RequestBodyStatus.PROCESSING.equals(status)) {
				status = producer.getRequestBodyStatus();
				if (RequestBodyStatus.PROCESSING.equals(status)) {
					producer.protractRequest();
					Thread.sleep(100);
				}
			}
			// Only READY completes the request with the parsed properties and returns the job ID;
			// any other status throws, and its text becomes the abort message.
			if (RequestBodyStatus.READY.equals(status)) {
				Request<SubmitJobRequestBody> request = producer.completeRequest(file.getName(), "completed", properties);
				rollback = false;
				return request.getBody().getJobID();
			} else {
				message = "bad Transaction Status [" + status + "]";
				throw new Exception(message);
			}
		} finally {
			if (rollback) {
				if (producer != null) {
					producer.abortRequest(message);
				}
			}
			// Runs on success and on failure, so the thread does not keep the authentication after
			// createJob.
			SecurityContextHolder.getContext().setAuthentication(null);
		}
	}

	public void print() throws Exception {
		ClassPathXmlApplicationContext ctx = null;
		try {
			ctx = new ClassPathXmlApplicationContext(
					new String[] { "de/welreren/eoms/input/spring/producer.remote.sftp.xml" });
			PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
			cfg.setLocation(new ClassPathResource("de/welreren/eoms/input/eoms.input.client.sftp.properties"));
			// Local override lets the command-line values set below take precedence over the same
			// keys in the properties file.
			cfg.setLocalOverride(true);
			Properties p = new Properties();
			p.setProperty("eoms.input.service.protocol", protocol);
			p.setProperty("eoms.input.service.host", host);
			p.setProperty("eoms.input.service.port", port);
			p.setProperty("eoms.input.producer.sftp.host", sftpHost);
			p.setProperty("eoms.input.producer.sftp.port", sftpPort);
			p.setProperty("eoms.input.producer.sftp.user", sftpUser);
			p.setProperty("eoms.input.producer.sftp.password", sftpPassword);
			cfg.setProperties(p);
			cfg.postProcessBeanFactory(ctx.getBeanFactory());
			String jobID = createJob(ctx);
			System.out.println("job printed. remote-locator: " + jobID);
		} finally {
			if (ctx != null) {
				// Closing in finally releases the context even when createJob throws.
				ctx.close();
			}
		}
	}

	public static void main(String[] args) {
		CMDClientSFTP cc = new CMDClientSFTP();
		// Twelve positional arguments are read in this order; fewer throw
		// ArrayIndexOutOfBoundsException here, before the try, so the exit-code-1 handler does not
		// apply.
		cc.setUser(args[0]);
		cc.setPasswd(args[1]);
		cc.setProtocol(args[2]);
		cc.setHost(args[3]);
		cc.setPort(args[4]);
		cc.setSftpHost(args[5]);
		cc.setSftpPort(args[6]);
		cc.setSftpUser(args[7]);
		cc.setSftpPassword(args[8]);
		// Any value other than "true" (case ignored) turns zip off.
		cc.setZip(Boolean.parseBoolean(args[9]));
		cc.setFileName(args[10]);
		cc.setVar(args[11]);
		try {
			cc.print();
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	public String getUser() {
		return user;
	}

	public void setUser(String aUser) {
		user = aUser;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String aPasswd) {
		passwd = aPasswd;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String aProtocol) {
		protocol = aProtocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String aHost) {
		host = aHost;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String aPort) {
		port = aPort;
	}

	public String getSftpHost() {
		return sftpHost;
	}

	public void setSftpHost(String aSftpHost) {
		sftpHost = aSftpHost;
	}

	public String getSftpPassword() {
		return sftpPassword;
	}

	public void setSftpPassword(String aSftpPassword) {
		sftpPassword = aSftpPassword;
	}

	public String getSftpPort() {
		return sftpPort;
	}

	public void setSftpPort(String aSftpPort) {
		sftpPort = aSftpPort;
	}

	public String getSftpUser() {
		return sftpUser;
	}

	public void setSftpUser(String aSftpUser) {
		sftpUser = aSftpUser;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String aFileName) {
		fileName = aFileName;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String aVar) {
		var = aVar;
	}

	public boolean isZip() {
		return zip;
	}

	public void setZip(boolean aZip) {
		zip = aZip;
	}
}
