package app.navigation

@DestinationMarker
class Registry {
    init {
        LinkedHashMap<Any?, Any?>()
    }
}
