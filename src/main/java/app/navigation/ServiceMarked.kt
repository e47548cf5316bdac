package app.navigation

@ServiceMarker
class ServiceMarked
