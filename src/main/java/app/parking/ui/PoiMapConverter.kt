package app.parking.ui

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Tip

/**
 * Turns AMap's search results into maps of plain values for the Flutter side; positions are
 * [lat, lng].
 */
object PoiMapConverter {
    /**
     * The keys are what the Flutter side reads. The address comes from the item's snippet.
     */
    fun poiItemsToMaps(pois: List<PoiItem>): List<Map<String, Any?>> = pois.map {
        mapOf(
            "title" to it.title,
            "address" to it.snippet,
            "latLng" to toList(it.latLonPoint),
            "distance" to it.distance
        )
    }

    /**
     * A tip that names only a keyword or a category has no point; its latLng is null.
     */
    fun tipsToMaps(tips: List<Tip>): List<Map<String, Any?>> = tips.map {
        // Same key layout as poiItemsToMaps, minus distance.
        mapOf(
            "name" to it.name,
            "address" to it.address,
            "latLng" to toList(it.point)
        )
    }

    /**
     * A null point gives a null latLng instead of throwing. The latitude comes first, e.g. [30.0,
     * 120.0].
     */
    private fun toList(point: LatLonPoint?): List<Double>? = point?.let { listOf(it.latitude, it.longitude) }
}
