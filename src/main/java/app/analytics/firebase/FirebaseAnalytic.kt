package app.analytics.firebase

/**
 * Construction fails with IllegalStateException until the companion instance is assigned.
 */
open class FirebaseAnalytic {
    init {
        if (instance == null) {
            throw IllegalStateException("Firebase init not called")
        }
    }

    companion object {
        var instance: FirebaseConfig? = null
    }
}
