// Stand-in for the Adobe mobile SDK's analytics extension (see MobileCore.java). The visitor identifier,
// which the service would assign, is made here once per process.
package com.adobe.marketing.mobile;

import android.util.Log;

import java.util.UUID;

public final class Analytics {
    private static String visitorIdentifier;

    public static void registerExtension() throws InvalidInitException {
        MobileCore.registerExtension("Analytics");
    }

    /** Answers only once this extension is registered. */
    public static synchronized void getVisitorIdentifier(AdobeCallback<String> callback) {
        if (!MobileCore.isRegistered("Analytics")) {
            Log.e("Analytics", "Could not initialize Adobe Analytics (Is Adobe Core extension enabled?)");
            return;
        }
        if (visitorIdentifier == null) {
            visitorIdentifier = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        }
        callback.call(visitorIdentifier);
    }
}
