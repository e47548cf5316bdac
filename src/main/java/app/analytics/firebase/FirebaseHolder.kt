/*
 * Declares an open FirebaseHolder with an empty nested Marker class.
 */
package app.analytics.firebase

open class FirebaseHolder {
    class Marker() {
}
}
