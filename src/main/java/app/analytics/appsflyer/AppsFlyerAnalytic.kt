/*
 * Blocks construction: creating an AppsFlyerAnalytic throws IllegalStateException until the shared
 * sInstance has been set.
 */
package app.analytics.appsflyer

class AppsFlyerAnalytic {
    init {
        if (sInstance == null) {
            throw IllegalStateException("AppsFlyerAnalytic init not called")
        }
    }

    companion object {
        var sInstance: AppsFlyerConfig? = null
    }
}
