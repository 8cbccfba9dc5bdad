/*
 * Extends the JDK's internal HTTP URL connection so that connect opens an HttpClient through a
 * proxy host and port kept in this object. An unset or empty host, or a negative port, falls back
 * to the shared static defaults. Both must be set before connect, which opens a client only once.
 */
package com.fs.dev.misc;

import com.fs.interfaces.VersionInterface;

import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;

import sun.net.www.http.HttpClient;
import sun.net.www.protocol.http.Handler;
import sun.net.www.protocol.http.HttpURLConnection;

  public class ProxyConnection
    extends sun.net.www.protocol.http.HttpURLConnection
    implements VersionInterface
  {

    public ProxyConnection(URL url, String s, int proxyPort)
        throws IOException
    {
      super(url, s, proxyPort);
      // These assignments have to follow super because the field initializers, null and -1, run
      // only after the superclass constructor returns.
      this.proxyHost = s;
      this.proxyPort = proxyPort;
    }
    
    
    protected ProxyConnection(URL url, sun.net.www.protocol.http.Handler handler)
        throws IOException
    {
      super(url, handler);
    }
    
    
    
    public void connect() throws IOException {
      if (connected) {
        return;
      }
      // The getters supply the fallback defaults, so an instance whose port is still -1 connects
      // on PROXYPORT.
      http = new HttpClient(url, getProxyHost(), getProxyPort());
      ps = (PrintStream)http.getOutputStream();
      connected = true;
    }

    public String fetchVersion() {
      return ProxyConnection.class + "=$Revision: 1.1 $\n";
    }

    public String getProxyHost() {
      if (proxyHost == null || proxyHost.equals(""))
        return PROXYHOST;
      return proxyHost;
    }

    public int getProxyPort() {
      if (proxyPort < 0)
        return PROXYPORT;
      return proxyPort;
    }

    public void setProxyHost(String host) {
      proxyHost = host;
    }

    public void setProxyPort(int port) {
      proxyPort = port;
    }

    private String proxyHost = null;
    private int proxyPort = -1;
    public static String PROXYHOST = "203.0.113.1";
    public static int PROXYPORT = 8080;
  }
