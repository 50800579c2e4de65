package clustering

import amap.marker.MarkerItem
import android.graphics.Point
import com.amap.api.maps.model.LatLng

/**
 * Items gathered around the first one's screen point; the cluster stands at the first item's
 * position.
 */
class Cluster(val position: LatLng, val point: Point) {
    /**
     * Only the first item decides position and point; later items just join.
     */
    private val clusterItems = mutableListOf<MarkerItem>()

    fun addItem(item: MarkerItem) {
        clusterItems.add(item)
    }

    /**
     * Returns the live list, so later addItem calls show through.
     */
    fun getClusterItems(): List<MarkerItem> = clusterItems
}
