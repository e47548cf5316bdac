/*
 * Declares an empty AppsFlyerConfig type, the type held in AppsFlyerAnalytic.sInstance.
 */
package app.analytics.appsflyer

class AppsFlyerConfig {
}
