package app.navigation

@ServiceMarker
class ServiceMarkedO
