/*
 * Supplies SSL sockets from a default TLS context and limits each socket it creates to TLSv1.2.
 * Every createSocket overload forwards to the delegate factory and then passes the result through
 * enableTls12, so callers get the delegate's sockets with only the protocol list changed. Cipher
 * suite queries go straight to the delegate.
 */
package d.e.spoc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

  /**
   * Public and non-final, so whatever factory is assigned here serves every later call.
   */
  public SSLSocketFactory delegate;

  /**
   * This is a socket factory to force TLS v1.2 protocol and use it to create different socket.
   */
  public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    SSLContext context = SSLContext.getInstance("TLS");
    // Null arguments make the context use the default key managers, trust managers and random
    // source.
    context.init(null, null, null);
    delegate = context.getSocketFactory();
  }

  /**
   * This is the common method to configure SSLSocket protocol.
   */
  public final Socket enableTls12(Socket socket) {
    // Null and plain sockets are returned unchanged; instanceof is already false for null.
    if (socket != null && (socket instanceof SSLSocket)) {
      SSLSocket sslSocket = (SSLSocket) socket;
      // Replaces the enabled list rather than adding to it, so a socket that allowed TLSv1.2 and
      // TLSv1.3 ends up allowing TLSv1.2 only.
      sslSocket.setEnabledProtocols(new String[] {"TLSv1.2"});
    }
    return socket;
  }

  @Override
  public Socket createSocket() throws IOException {
    Socket socket = delegate.createSocket();
    // The return value can be ignored because the same object is changed in place.
    enableTls12(socket);
    return socket;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(Socket socket, String s, int i, boolean b)
      throws IOException {
    socket = delegate.createSocket(socket, s, i, b);
    enableTls12(socket);
    return socket;
  }

  @Override
  public Socket createSocket(String s, int i) throws IOException {
    Socket socket = delegate.createSocket(s, i);
    enableTls12(socket);
    return socket;
  }

  @Override
  public Socket createSocket(String s, int i, InetAddress localhost, int i2)
      throws IOException {
    Socket socket = delegate.createSocket(s, i, localhost, i2);
    enableTls12(socket);
    return socket;
  }

  @Override
  public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
    Socket socket = delegate.createSocket(inetAddress, i);
    enableTls12(socket);
    return socket;
  }

  @Override
  public Socket createSocket(InetAddress inetAddress, int i, InetAddress localhost,
      int i2) throws IOException {
    Socket socket = delegate.createSocket(inetAddress, i, localhost, i2);
    enableTls12(socket);
    return socket;
  }
}
