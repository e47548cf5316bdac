/*
 * Exposes QuavaFenActivity.webView as a bound mutable property reference. The getter and setter
 * cast the receiver to the activity and read or assign its WebView.
 */
package com.lanretro.nlt.internal.quavafen

import android.webkit.WebView

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class WebViewProperty(
    activity: QuavaFenActivity
) : MutablePropertyReference0Impl(
    activity,
    QuavaFenActivity::class.java,
    "webView",
    "getWebView()Landroid/webkit/WebView;",
    0
) {
    public override fun get(): Any {
        return (receiver as QuavaFenActivity).webView
    }

    public override fun set(value: Any?) {
        (receiver as QuavaFenActivity).webView = value as WebView
    }
}
