package app.navigation

@DestinationMarker
class ProxyDestination : Destination<NavHolderD.Entry>()
