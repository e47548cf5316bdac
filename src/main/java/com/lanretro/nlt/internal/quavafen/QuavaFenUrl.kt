package com.lanretro.nlt.internal.quavafen

import com.lanretro.propertymanager.PropertyManager

/**
 * Re-read on each call, with a fixed host fallback; always ends "/quavafen/home/".
 */
internal val quavaFenHomeUrl = {
    buildString {
        append(PropertyManager().getProperty("cc.server.url") ?: "https://licensing.example")
        append("/quavafen/home/")
    }
}
