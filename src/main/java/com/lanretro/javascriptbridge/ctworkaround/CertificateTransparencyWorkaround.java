package com.lanretro.javascriptbridge.ctworkaround;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.core.SafeLog;
import app.text.StringHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/**
 * Some WebView versions apply Certificate Transparency as a strict requirement, which may result in
 * random SSL errors upon page refresh or page navigation.
 * WorkAround : Verify target url using the platform HTTP client.
 * */
public class CertificateTransparencyWorkaround extends AsyncTask<SslError, Void, Boolean> {

    /**
     * Enables this class to set whether the class created to proceed further with a certain
     * SSL error has completed its work or not
     */
    public interface Listener {

        /**
         * Certificate Transparency WebView Workaround has been completed
         *
         * @param result whether the SSL error should be overridden or not
         */
        void onComplete(boolean result);
    }

    private final Listener mListener;

    private static final String TAG = "JSB_CTW"; // JavaScriptBridge - Certificate Transparency Workaround

    public CertificateTransparencyWorkaround(Listener listener) {
        mListener = listener;
    }

    /**
     * Workaround which bypasses SSL errors caused by a known bug in the Certificate
     * Transparency handling of the current WebView.
     *
     * @param sslError current SSL error
     * @return true if conditions are passed to bypass the current sslError, false - otherwise
     */
    private boolean shouldProceedOnCtIssue(@NonNull SslError sslError) {
        SafeLog.debug(TAG, StringHelpers.newBuilderFromString("CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): url = ")
                .append(sslError.getUrl())
                .append(" error code = ").append(sslError.getPrimaryError()).toString());

        // Only SSL_INVALID on a WebView version flagged by the detector is considered. Every other
        // error keeps the WebView's rejection.
        if (sslError.getPrimaryError() != SslError.SSL_INVALID
                || !WebViewCTProblemDetector.currentWebViewHasCTProblem()) {
            // the SSL error is not an SSL_INVALID, as only such errors are handled by this workaround,
            // or the current WebView version has no CT bug.
            SafeLog.debug(TAG, "CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): current WebView "
                    + "version has no Certificate Transparency Issue");
            return false;
        }


        InputStream input = null;
        try {
            // The connection uses the platform's default trust and hostname checks. If the
            // platform also rejects the server, getInputStream throws IOException and the result
            // is false.
            URLConnection connection = new URL(sslError.getUrl()).openConnection();
            if (!(connection instanceof HttpsURLConnection)) {
                SafeLog.debug(TAG, "CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): url is not https");
                return false;
            }
            // Only https URLs yield an HttpsURLConnection; http and other schemes return false.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
            // Opens the connection first; getServerCertificates needs an established connection,
            // so this order must stay.
            input = httpsConnection.getInputStream();
            Certificate[] serverCertificates = httpsConnection.getServerCertificates();
            // The leaf certificate seen by the platform must match the one WebView rejected. A
            // different certificate means WebView's error is not excused.
            if (serverCertificates == null || serverCertificates.length == 0
                    || !(serverCertificates[0] instanceof X509Certificate)
                    || !isSameCertificate(sslError.getCertificate(),
                            new SslCertificate((X509Certificate) serverCertificates[0]))) {
                SafeLog.debug(TAG, "CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): certificate "
                        + "differs from the one verified by the platform");
                return false;
            }
        } catch (IOException e) {
            SafeLog.error(TAG, "CertificateTransparencyWorkaround:shouldProceedOnCtIssue(): caught IOException "
                    + e.getMessage());
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        // Reached only when the platform handshake succeeded and the leaf certificates match.
        return true;
    }

    /**
     * Compares the saved-state bundles key by key. byte[] values need Arrays.equals because equals
     * on arrays compares identity.
     */
    private static boolean isSameCertificate(SslCertificate first, SslCertificate second) {
        Bundle a = SslCertificate.saveState(first);
        Bundle b = SslCertificate.saveState(second);
        if (a == null || b == null || !a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String key : a.keySet()) {
            Object u = a.get(key);
            Object v = b.get(key);
            if (u instanceof byte[] && v instanceof byte[]) {
                if (!Arrays.equals((byte[]) u, (byte[]) v)) {
                    return false;
                }
            } else if (u == null ? v != null : !u.equals(v)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Boolean doInBackground(SslError... sslErrors) {
        // Runs off the main thread because of network I/O. Exactly one SslError is expected; any
        // extra ones are ignored.
        return shouldProceedOnCtIssue(sslErrors[0]);
    }

    @Override
    public void onPostExecute(Boolean result) {
        // Runs on the main thread with the boxed value returned by doInBackground.
        mListener.onComplete(result);
    }
}
