/*
 * Sets up HTTPS for the whole JVM, for both Apache Commons HttpClient and HttpsURLConnection, from
 * a single SSLContext. The fluent with* methods collect a validation flag, an optional trust store
 * with its password and an optional protocol list; boot() then builds the context, registers an
 * "https" protocol for HttpClient and sets the HttpsURLConnection defaults. With validation off,
 * both clients get an accept-all trust manager, and HttpsURLConnection also gets a hostname
 * verifier that accepts any host. Because these are global settings, they apply to every later
 * connection, and another boot() replaces them.
 */
package de.welreren.eoms.input.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsslutils.extra.apachehttpclient.SslContextedSecureProtocolSocketFactory;
import org.jsslutils.sslcontext.X509SSLContextFactory;

public class SSLEnvironmentBooter {

  private final static Log log = LogFactory.getLog("eoms.input.ssl.ssl-environment-booter");

  /**
   * Defaults to false, so unless withValidation(true) is called, boot() installs the accept-all
   * trust manager.
   */
  private boolean validation;

  private File trustStoreFile;

  private String trustStorePassword;

  private String[] customProtocols;

  public SSLEnvironmentBooter withValidation(boolean aValidation) {
    this.validation = aValidation;
    log.info("setting validation: " + (aValidation ? "ON" : "OFF"));
    return this;
  }

  public SSLEnvironmentBooter withTrustStoreFile(File aTrustStoreFile) {
    this.trustStoreFile = aTrustStoreFile;
    return this;
  }

  public SSLEnvironmentBooter withTrustStorePassword(String aTrustStorePassword) {
    this.trustStorePassword = aTrustStorePassword;
    return this;
  }

  public SSLEnvironmentBooter withCustomProtocols(String[] aCustomProtocols) {
    log.info("setting custom protocols: " + Arrays.toString(aCustomProtocols));
    this.customProtocols = aCustomProtocols;
    return this;
  }

  public SSLEnvironmentBooter withCustomProtocols(String aCustomProtocols) {
    // A list such as "a, b" is split on commas and trimmed; null or an empty string gives null,
    // meaning no custom protocols.
    return this.withCustomProtocols(this.protocolsFromString(aCustomProtocols));
  }

  public void boot() throws Exception {
    // A trust store is loaded only when a file was set; otherwise null is passed on to the context
    // factory.
    SSLContext sslContext = this.getSSLContext(this.validation, this.trustStoreFile == null ? null : getTrustStore(this.trustStoreFile, this.trustStorePassword));
    setupHTTPClient(sslContext, this.validation, this.customProtocols);
    setupURLConnection(sslContext, this.validation, this.protocolsToString(this.customProtocols));
  }

  private KeyStore getTrustStore(File aTrustStoreFile, String aPassword) throws Exception {
    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
    try (FileInputStream in = new FileInputStream(aTrustStoreFile)) {
      // A password must be set together with the file, as a null password fails on toCharArray.
      trustStore.load(in, aPassword.toCharArray());
    }
    return trustStore;
  }

  // accepts every certificate; only used when validation is switched off
  private TrustManager getNoCheckTrustManager() {
    return new X509TrustManager() {

      @Override
      public void checkClientTrusted(X509Certificate[] chain, String authType) {
      }

      @Override
      public void checkServerTrusted(X509Certificate[] chain, String authType) {
      }

      @Override
      public X509Certificate[] getAcceptedIssuers() {
        return null;
      }
    };
  }

  private ProtocolSocketFactory getProtocolSocketFactory(SSLContext aSSLContext, boolean aValidation, String[] aProtocols) {

    if (aProtocols == null) {
      // Without a protocol list, sockets keep the protocols the context enables by default.
      return new SslContextedSecureProtocolSocketFactory(aSSLContext, aValidation);
    }

    // Each of the four createSocket overloads narrows its socket's enabled protocols to the
    // configured list.
    return new SslContextedSecureProtocolSocketFactory(aSSLContext, aValidation) {

      @Override
      public Socket createSocket(String host, int port) throws IOException {
        SSLSocket socket = (SSLSocket) super.createSocket(host, port);
        socket.setEnabledProtocols(aProtocols);
        return socket;
      }

      @Override
      public Socket createSocket(Socket aSocket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket socket = (SSLSocket) super.createSocket(aSocket, host, port, autoClose);
        socket.setEnabledProtocols(aProtocols);
        return socket;
      }

      @Override
      public Socket createSocket(String host, int port, InetAddress address, int clientPort) throws IOException {
        SSLSocket socket = (SSLSocket) super.createSocket(host, port, address, clientPort);
        socket.setEnabledProtocols(aProtocols);
        return socket;
      }

      @Override
      public Socket createSocket(String host, int port, InetAddress address, int clientport, HttpConnectionParams params) throws IOException {
        SSLSocket socket = (SSLSocket) super.createSocket(host, port, address, clientport, params);
        socket.setEnabledProtocols(aProtocols);
        return socket;
      }
    };
  }

  private SSLContext getSSLContext(boolean aValidation, KeyStore aTrustStore) throws Exception {
    // No key store is given, so the context carries no client key material.
    X509SSLContextFactory sslContextFactory = new X509SSLContextFactory(null, "", aTrustStore);
    SSLContext sslContext = sslContextFactory.buildSSLContext();

    if (!aValidation) {
      // Re-initialising replaces the trust managers built above with the accept-all one, so any
      // trust store loaded earlier has no effect on this context.
      sslContext.init(null, new TrustManager[] { this.getNoCheckTrustManager() }, null);
    }

    return sslContext;
  }

  private String protocolsToString(String[] aProtocols) {
    if (aProtocols == null) {
      return null;
    }

    StringBuilder result = new StringBuilder();
    for (String next : aProtocols) {
      // ["a","b"] builds "a,b," and the trailing comma is then removed, giving "a,b".
      result.append(next).append(",");
    }
    if (result.length() > 0) {
      result.delete(result.length()-1, result.length());
    }
    return result.toString();
  }

  private String[] protocolsFromString(String aProtocols) {
    if (aProtocols == null || aProtocols.isEmpty()) {
      return null;
    }

    String[] result = aProtocols.split(",");
    for (int i=0; i<result.length; i++) {
      result[i] = result[i].trim();
    }

    return result;
  }

  private void setupHTTPClient(SSLContext aSSLContext, boolean aValidation, String[] aProtocols) {
    // The registration is global in HttpClient and replaces any earlier "https" entry, with 443 as
    // the default port.
    Protocol.registerProtocol("https", new Protocol("https", this.getProtocolSocketFactory(aSSLContext, aValidation, aProtocols), 443));
  }

  private void setupURLConnection(SSLContext aSSLContext, boolean aValidation, String aProtocols) {
    // The same context serves HttpsURLConnection, so both clients share the same trust settings.
    HttpsURLConnection.setDefaultSSLSocketFactory(aSSLContext.getSocketFactory());
    if (!aValidation) {
      HttpsURLConnection.setDefaultHostnameVerifier((hostname, session) -> true);
    }
    if (aProtocols != null) {
      log.info("setting system property `https.protocols` to " + aProtocols);
      // HttpsURLConnection reads this property for its enabled protocols, so the list set here
      // reaches that client too.
      System.setProperty("https.protocols", aProtocols);
    }
  }

}
