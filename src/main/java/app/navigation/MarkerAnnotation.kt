package app.navigation

/**
 * Runtime retention keeps this marker readable through reflection.
 */
@DslMarker
@Retention(AnnotationRetention.RUNTIME)
annotation class MarkerAnnotation
