/*
 * Command-line client that submits one local file as a job to a remote service through a
 * JobProducer configured for FTP. main copies twelve positional arguments into fields and calls
 * print(), which loads the Spring context, fills its placeholders from those fields and calls
 * createJob(). createJob authenticates, parses the client properties and adds the file as job
 * data. It then polls the producer until the status leaves PROCESSING, completes the request and
 * returns the job ID, aborting on failure once a producer exists.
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

/**
 * create a job on a remote eoms service

 * CMDClientFTP <username> <password> <protocol> <host> <port> <FTP-host> <FTP-port> <FTP-user> <FTP-pwd> <ZIP> <Source-File> <ClientProperties>
 * ClientProperties: key1=value1,key2=value2,...
 */
public class CMDClientFTP {

    private String user;
    private String passwd;

    private String protocol;
    private String host;
    private String port;

    private String ftpHost;
    private String ftpPassword;
    private String ftpPort;
    private String ftpUser;

    private boolean zip;
    private String fileName;

    /**
     * Client properties as comma-separated key=value pairs, passed on to completeRequest.
     */
    private String var;

    /*
     * create a transaction
     */
    private String createJob(ClassPathXmlApplicationContext aContext) throws Exception {
        JobProducer producer = null;
        // Stays true until completeRequest succeeds, so any exception after the producer exists
        // leads to abortRequest in the finally block.
        boolean rollback = true;
        // Reason passed to abortRequest. It stays empty unless the final status was not READY.
        String message = "";
        try {
            AuthenticationManager am = (AuthenticationManager) aContext.getBean("authenticationManager");
            String userName = user == null ? "" : user.trim();
            String password = passwd == null ? "" : passwd.trim();
            UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(userName, password);
            Authentication auth;
            try {
                auth = am.authenticate(token);
            } catch (BadCredentialsException e) {
                throw new Exception("bad docxworld credentials", e);
            }
            // Calls made below run with this authentication on the current thread. It is removed
            // again in the finally block.
            SecurityContextHolder.getContext().setAuthentication(auth);
            File file = new File(fileName);
            Map<String,String> properties = new HashMap<String,String> ();
            // Splits the text at ',' and each pair at its first '='. For "a=1,b=x=y", pos 3 gives
            // a=1; then posalt 4 finds no further comma, and the line after the loop stores
            // b="x=y". Keys cannot hold '=' or ',', and values cannot hold ','. A pair without
            // '=', or an empty string, makes substring throw before any producer exists.
            int pos = var.indexOf(",");
            int posalt = 0;
            while ( pos > -1) {
            	properties.put(var.substring(posalt, var.indexOf("=", posalt)), 
            			       var.substring(var.indexOf("=", posalt)+1, pos));    
            	posalt = pos + 1;
            	pos = var.indexOf(",", posalt);
            }
           	// The last pair, or the only one, has no trailing comma, so it is stored after the
           	// loop.
           	properties.put(var.substring(posalt, var.indexOf("=", posalt)), 
	 			           var.substring(var.indexOf("=", posalt)+1, var.length()));    
            JobProducerFactory factory = (JobProducerFactory) aContext.getBean("jobProducerFactory");
            if (factory == null)
                throw new Exception("no jobProducerFactory");

            // The producer is chosen with an empty parameter map.
            producer = factory.getProducer(new HashMap<String,String> ());
            if (producer == null)
                throw new Exception("no jobProducer");

            URI uri = file.toURI();
            // The zip flag and a fixed level 9 travel as a query on the file URI, for example
            // "file:/tmp/a.pdf?zip=true&ziplevel=9".
            uri = new URI(uri.toString() + "?zip=" + isZip() + "&ziplevel=9");
            producer.addJobData(uri, file.getName());

            RequestBodyStatus status = RequestBodyStatus.PROCESSING;
            // Polls every 100 ms for as long as the status stays PROCESSING, calling
            // protractRequest on each wait. The number of rounds has no limit.
            while (RequestBodyStatus.PROCESSING.equals(status)) {
                status = producer.getRequestBodyStatus();
                if (RequestBodyStatus.PROCESSING.equals(status)) {
                    producer.protractRequest();
                    Thread.sleep(100);
                }
            }
            // Any final status other than READY is an error, and its text becomes the abort
            // reason.
            if (!RequestBodyStatus.READY.equals(status)) {
                message = "bad Transaction Status [" + status + "]";
                throw new Exception(message);
            } else {
            	Request<SubmitJobRequestBody> request = producer.completeRequest(file.getName(), "completed", properties);
            	rollback = false;
            	return request.getBody().getJobID();
            }
        } finally {
            // Aborts only when the job was not completed and a producer was obtained. Failures
            // during login or property parsing have nothing to roll back.
            if (rollback && producer != null)
                producer.abortRequest(message);
            // Clears the authentication on every exit path, so it does not stay on the thread.
            SecurityContextHolder.getContext().setAuthentication(null);
        }
    }

    /**
     * function to print
     */
    public void print() throws Exception {
    	ClassPathXmlApplicationContext ctx = null; 
		try {
			ctx = new ClassPathXmlApplicationContext(
					new String[] { "de/welreren/eoms/input/spring/producer.remote.ftp.xml" });
			PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
			cfg.setLocation(new ClassPathResource("de/welreren/eoms/input/eoms.input.client.ftp.properties"));
			// Local override lets the command-line values below win over the same keys in the
			// properties file.
			cfg.setLocalOverride(true);
			Properties p = new Properties();
			p.setProperty("eoms.input.service.protocol", protocol);
			p.setProperty("eoms.input.service.host", host);
			p.setProperty("eoms.input.service.port", port);
			p.setProperty("eoms.input.producer.ftp.host", ftpHost);
			p.setProperty("eoms.input.producer.ftp.port", ftpPort);
			p.setProperty("eoms.input.producer.ftp.user", ftpUser);
			p.setProperty("eoms.input.producer.ftp.password", ftpPassword);
			cfg.setProperties(p);
			// Applies the placeholder values to the context's bean factory before createJob looks
			// up its beans.
			cfg.postProcessBeanFactory(ctx.getBeanFactory());
			String jobID = createJob(ctx);
			System.out.println("job printed. remote-locator: " + jobID);
		} finally {
			if (ctx != null)
				ctx.close();
		}
    }

    /**
     * call with command line params
     */
    public static void main(String[] args) {
        // Fewer than twelve arguments throw before the try block, so that case does not reach the
        // exit-code handling below.
        CMDClientFTP cc = new CMDClientFTP();
        cc.setUser(args[0]);
        cc.setPasswd(args[1]);
        cc.setProtocol(args[2]);
        cc.setHost(args[3]);
        cc.setPort(args[4]);
        cc.setFtpHost(args[5]);
        cc.setFtpPort(args[6]);
        cc.setFtpUser(args[7]);
        cc.setFtpPassword(args[8]);
        // parseBoolean gives true only for "true" in any letter case; any other text means no zip.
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
        this.user = aUser;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String aPasswd) {
        this.passwd = aPasswd;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String aProtocol) {
        this.protocol = aProtocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String aHost) {
        this.host = aHost;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String aPort) {
        this.port = aPort;
    }

    public String getFtpHost() {
        return ftpHost;
    }

    public void setFtpHost(String aFtpHost) {
        this.ftpHost = aFtpHost;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public void setFtpPassword(String aFtpPassword) {
        this.ftpPassword = aFtpPassword;
    }

    public String getFtpPort() {
        return ftpPort;
    }

    public void setFtpPort(String aFtpPort) {
        this.ftpPort = aFtpPort;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String aFtpUser) {
        this.ftpUser = aFtpUser;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String aFileName) {
        this.fileName = aFileName;
    }

    public String getVar() {
        return var;
    }

    public void setVar(String aVar) {
        this.var = aVar;
    }

    public boolean isZip() {
        return zip;
    }

    public void setZip(boolean aZip) {
        this.zip = aZip;
    }
}
