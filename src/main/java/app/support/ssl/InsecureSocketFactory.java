/*
 * Opens sockets for the Apache HTTP client: connectSocket takes the given SSL socket or a new one,
 * optionally binds it locally, connects with the connection timeout from the HTTP parameters,
 * applies the read timeout, then runs the inherited host name verifier before returning it.
 * isSecure reports true for any socket, and equality depends only on the exact runtime class.
 */
package app.support.ssl;

import app.support.DebugLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Custom {@link org.apache.http.conn.scheme.SocketFactory} implementation that verifies
 * the host name after the socket is connected.
 */
public class InsecureSocketFactory extends SSLSocketFactory implements SocketFactory, LayeredSocketFactory {

  protected InsecureSocketFactory() {
    super((javax.net.ssl.SSLSocketFactory) null);
  }

  @Override
  public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
      throws IOException {
    int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
    int soTimeout = HttpConnectionParams.getSoTimeout(params);

    InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
    SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

    // Binding happens only when a local address or a positive port is given; a null address with
    // port -1 skips it, while an address with port -1 binds to port 0.
    if ((localAddress != null) || (localPort > 0)) {
      // we need to bind explicitly
      if (localPort < 0) {
        localPort = 0; // indicates "any"
      }
      InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
      sslSocket.bind(isa);
    }

    sslSocket.connect(remoteAddress, connTimeout);
    sslSocket.setSoTimeout(soTimeout);

    try {
      DebugLog.debug("InsecureSSLSocketF", "connecting socket, try to verify host name.");
      // Verification runs after connecting because it inspects the established socket; on failure
      // the socket is closed so it does not stay open, then the original IOException is rethrown.
      getHostnameVerifier().verify(host, sslSocket);
    } catch (IOException iox) {
      // close the socket before re-throwing the exception
      try {
        sslSocket.close();
      } catch (Exception x) {
        /*ignore*/
      }
      throw iox;
    }

    return sslSocket;
  }

  @Override
  public Socket createSocket() {
    throw null;
  }

  @Override
  public Socket createSocket(Socket socket, String host, int port, boolean autoClose) {
    throw null;
  }

  @Override
  public boolean isSecure(Socket socket) {
    return true;
  }

  /**
   * All instances are equal.
   *
   * @param obj Object to compare to.
   * @return <code>true</code> if equal, <code>false</code> otherwise.
   */
  @Override
  public boolean equals(Object obj) {
    // Subclass instances never compare equal, since getClass must match exactly; hashCode returns
    // the class hash to stay consistent with this.
    return ((obj != null) && obj.getClass().equals(InsecureSocketFactory.class));
  }

  @Override
  public int hashCode() {
    return InsecureSocketFactory.class.hashCode();
  }
}
