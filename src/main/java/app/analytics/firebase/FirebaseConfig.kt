/*
 * Declares an empty FirebaseConfig type, the type held in FirebaseAnalytic.sInstance.
 */
package app.analytics.firebase

class FirebaseConfig {
}
