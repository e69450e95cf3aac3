package de.welreren.eoms.input;

import de.welreren.eoms.input.service.test.TestJettyServer;

import java.net.ServerSocket;

import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.remoting.httpinvoker.AuthenticationSimpleHttpInvokerRequestExecutor;

/**
 * The war (target/eoms-input.war) served once per test run by TestJettyServer on 127.0.0.1, and
 * HTTP invoker clients for its services.
 */
public class WarServer {

	private static String base;

	public static synchronized String base() throws Exception {
		if (base == null) {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			TestJettyServer.main(new String[] { "127.0.0.1", "target/eoms-input.war", String.valueOf(port) });
			base = "http://127.0.0.1:" + port + "/eoms-input";
		}
		return base;
	}

	/** the remote service aName; the calls carry the credentials that login set on the thread */
	@SuppressWarnings("unchecked")
	public static <T> T service(Class<T> aInterface, String aName) throws Exception {
		HttpInvokerProxyFactoryBean factory = new HttpInvokerProxyFactoryBean();
		factory.setServiceInterface(aInterface);
		factory.setServiceUrl(base() + "/remoting/" + aName);
		factory.setHttpInvokerRequestExecutor(new AuthenticationSimpleHttpInvokerRequestExecutor());
		factory.afterPropertiesSet();
		return (T) factory.getObject();
	}

	public static void login(String aUser, String aPassword) {
		SecurityContextHolder.getContext().setAuthentication(
				aUser == null ? null : new UsernamePasswordAuthenticationToken(aUser, aPassword));
	}
}
