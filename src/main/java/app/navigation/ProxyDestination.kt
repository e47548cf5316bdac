package app.navigation

import androidx.navigation.ActivityNavigator

@DestinationMarker
class ProxyDestination : Destination<ActivityNavigator.Destination>()
