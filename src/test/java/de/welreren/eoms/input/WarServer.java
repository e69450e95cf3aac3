package de.welreren.eoms.input;

import de.welreren.eoms.input.service.test.TestJettyServer;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.remoting.httpinvoker.AuthenticationSimpleHttpInvokerRequestExecutor;

/**
 * The war (target/eoms-input.war) served by TestJettyServer on 127.0.0.1, once per set of
 * settings, and HTTP invoker clients for its services. The settings go, as in a real install, into
 * $catalina.home/conf/eoms.input.properties; the work dirs lie under that home.
 */
public class WarServer {

	private static final Map<String, String> servers = new HashMap<String, String>();
	private static final Map<String, File> homes = new HashMap<String, File>();

	/** the base URL of a server with the RAM DAOs and the test target */
	public static String base() throws Exception {
		return base("eoms.input.dao=ram");
	}

	/** the base URL of a server whose settings are aSettings (lines of eoms.input.properties) */
	public static synchronized String base(String aSettings) throws Exception {
		String base = servers.get(aSettings);
		if (base == null) {
			File home = new File("target/catalina-" + servers.size()).getAbsoluteFile();
			org.springframework.util.FileSystemUtils.deleteRecursively(home);
			new File(home, "conf").mkdirs();
			try (Writer out = new FileWriter(new File(home, "conf/eoms.input.properties"))) {
				out.write("eoms.input.workdir=" + home + "/requests\neoms.input.target.workdir=" + home + "/targets\n"
						+ "eoms.input.trigger.start-delay=200\neoms.input.trigger.collector.interval=300\n" + aSettings + "\n");
			}
			System.setProperty("catalina.home", home.getPath());
			int port = freePort();
			TestJettyServer.main(new String[] { "127.0.0.1", "target/eoms-input.war", String.valueOf(port) });
			base = "http://127.0.0.1:" + port + "/eoms-input";
			servers.put(aSettings, base);
			homes.put(base, home);
		}
		return base;
	}

	/** a port on 127.0.0.1 that nothing listens on */
	public static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** a dir under the $catalina.home of the server at aBase (requests, targets) */
	public static File home(String aBase, String aSub) {
		return new File(homes.get(aBase), aSub);
	}

	/** the remote service aName; the calls carry the credentials that login set on the thread */
	public static <T> T service(Class<T> aInterface, String aName) throws Exception {
		return service(base(), aInterface, aName);
	}

	@SuppressWarnings("unchecked")
	public static <T> T service(String aBase, Class<T> aInterface, String aName) throws Exception {
		HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
		factory.setServiceInterface(aInterface);
		factory.setServiceUrl(aBase + "/remoting/" + aName);
		factory.setHttpInvokerRequestExecutor(new AuthenticationSimpleHttpInvokerRequestExecutor());
		factory.afterPropertiesSet();
		return (T) factory.getObject();
	}

	public static void login(String aUser, String aPassword) {
		SecurityContextHolder.getContext().setAuthentication(
				aUser == null ? null : new UsernamePasswordAuthenticationToken(aUser, aPassword));
	}
}
