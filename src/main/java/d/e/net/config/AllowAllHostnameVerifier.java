/*
 * Implements hostname verification by handing each check to the default verifier that
 * HttpsURLConnection held when this class was loaded.
 */
package d.e.net.config;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * A {@link javax.net.ssl.HostnameVerifier} that delegates to the platform's default verifier.
 */
public final class AllowAllHostnameVerifier implements HostnameVerifier {

    /**
     * The verifier is captured once at class load, so a later setDefaultHostnameVerifier call does
     * not change it.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean verify(final String hostname, final SSLSession sslSession) {
        return PLATFORM_VERIFIER.verify(hostname, sslSession);
    }

}
