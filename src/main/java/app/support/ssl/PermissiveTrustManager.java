/*
 * Delegates server certificate checks to the platform's default X509 trust manager, which
 * defaultTrustManager builds anew on every call; any failure to obtain it surfaces as a
 * CertificateException.
 */
package app.support.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Checks server certificates against the platform's default trust store. */
public class PermissiveTrustManager implements X509TrustManager {
  @Override
  public void checkClientTrusted(X509Certificate[] chain, String authType) {
    throw null;
  }

  @Override
  public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    defaultTrustManager().checkServerTrusted(chain, authType);
  }

  private static X509TrustManager defaultTrustManager() throws CertificateException {
    try {
      TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory load the platform's default trust anchors; the first
      // X509TrustManager found is used, and GeneralSecurityException is wrapped so callers see one
      // exception type.
      factory.init((KeyStore) null);
      for (TrustManager tm : factory.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          return (X509TrustManager) tm;
        }
      }
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
    throw new CertificateException("No default X509TrustManager available");
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
    throw null;
  }
}
