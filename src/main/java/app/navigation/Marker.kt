package app.navigation

@DestinationMarker
class Marker
