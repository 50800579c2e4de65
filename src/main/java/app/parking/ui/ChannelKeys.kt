package app.parking.ui

/**
 * Each name must match what Dart invokes exactly. A misspelled name never reaches the marker
 * manager.
 */
object ChannelKeys {
    /** The methods that AMapMarkerManager answers on a map view's channel. */
    fun markerKeys(): Array<String> =
        arrayOf("markers#update", "markers#defaultUpdate", "marker#click", "marker#defaultClick")
}
