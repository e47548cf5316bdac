package app.navigation

@MarkerAnnotation
class MarkedAnnotated
