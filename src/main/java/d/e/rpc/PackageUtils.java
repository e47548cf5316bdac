package d.e.rpc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.core.SafeLog;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Package information helpers.
 */
public class PackageUtils {
    private static final String TAG = "rpc.PackageUtils";

    /**
     * This method returns list of public keys for the package
     *
     * @param context is the base context used to access package manager
     * @param packageName specifies the target package
     * @return list of public keys, could be empty
     */
    public static List<byte[]> getSignatures(Context context, String packageName) {
        // Starts empty, so an unknown package yields an empty list, never null.
        List<byte[]> publicKeys = new ArrayList<>();
        PackageInfo info = getPackageInfo(context, packageName);
        if (info != null) {
            // There is one candidate key per signing certificate, in the order of the signatures
            // array.
            for (Signature signature : info.signatures) {
                byte[] publicKey = null;
                // A certificate that fails to parse is logged and skipped, so the result can be
                // shorter than the signature count.
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X509");
                    X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                    // Keeps only the encoded public key, not the certificate bytes.
                    publicKey = cert.getPublicKey().getEncoded();
                } catch (CertificateException e) {
                    SafeLog.error(TAG, "getEncodedPublicKey: " + e);
                }
                if (publicKey != null) {
                    publicKeys.add(publicKey);
                }
            }
        }
        return publicKeys;
    }

    /**
     * This method returns info for the package.
     *
     * @param context is the base context used to access package manager
     * @param packageName specifies the target package
     * @return package info, could be null
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNATURES is required; without it the signatures field is not filled in.
            return pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is logged as a warning and reported as null, which callers must
            // handle.
            SafeLog.warn(TAG, "getPackageInfo: package not found " + packageName);
            return null;
        }
    }
}
