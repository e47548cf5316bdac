package app.navigation

@ServiceMarker
class ServiceMarkedZ
