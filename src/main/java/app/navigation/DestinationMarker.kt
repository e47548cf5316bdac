package app.navigation

/**
 * Runtime retention keeps this marker readable through reflection.
 */
@g.l
@Retention(AnnotationRetention.RUNTIME)
annotation class DestinationMarker
