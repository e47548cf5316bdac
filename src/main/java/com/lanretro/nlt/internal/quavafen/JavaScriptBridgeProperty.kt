/*
 * Exposes QuavaFenActivity.javaScriptBridge as a bound mutable property reference, reading and
 * writing the field on the receiver activity.
 */
package com.lanretro.nlt.internal.quavafen

import com.lanretro.javascriptbridge.JavaScriptBridge

import kotlin.jvm.internal.MutablePropertyReference0Impl

private class JavaScriptBridgeProperty(
    activity: QuavaFenActivity
) : MutablePropertyReference0Impl(
    activity,
    QuavaFenActivity::class.java,
    "javaScriptBridge",
    "getJavaScriptBridge()Lcom/lanretro/javascriptbridge/JavaScriptBridge;",
    0
) {
    public override fun get(): Any? {
        return (receiver as QuavaFenActivity).javaScriptBridge
    }

    /**
     * The cast throws if value is null or is not a JavaScriptBridge.
     */
    public override fun set(value: Any?) {
        (receiver as QuavaFenActivity).javaScriptBridge = value as JavaScriptBridge
    }
}
