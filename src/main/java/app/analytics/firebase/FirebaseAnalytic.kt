/*
 * Open base class whose constructor throws IllegalStateException until FirebaseAnalytic.sInstance
 * is set, so every subclass inherits the check.
 */
package app.analytics.firebase

open class FirebaseAnalytic {
    init {
        if (sInstance == null) {
            throw IllegalStateException("Firebase init not called")
        }
    }

    companion object {
        var sInstance: FirebaseConfig? = null
    }
}
