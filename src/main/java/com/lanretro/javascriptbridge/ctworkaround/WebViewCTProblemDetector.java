package com.lanretro.javascriptbridge.ctworkaround;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * Tells whether the WebView in use is one whose Certificate Transparency check rejects valid
 * certificates: the 53 release, whose built-in CT data lapsed some weeks after its build.
 */
public final class WebViewCTProblemDetector {

    private WebViewCTProblemDetector() {
    }

    public static boolean currentWebViewHasCTProblem() {
        // The package of the WebView in use can be asked for from Android 8.0 on.
        PackageInfo webView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WebView.getCurrentWebViewPackage() : null;
        return webView != null && webView.versionName != null && webView.versionName.startsWith("53.");
    }
}
