package clustering

import amap.marker.CoordinateParser
import amap.marker.MarkerItem
import com.amap.api.maps.AMap
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import kotlin.math.hypot

/**
 * Puts items on the map as clusters: items whose screen points lie closer than distance pixels to
 * a cluster's first item join that cluster, and each cluster is one marker. The clusters are drawn
 * again whenever the camera stops.
 */
class ClusterManager(
    private val amap: AMap,
    private val distance: Int,
    private val anchorU: Float,
    private val anchorV: Float
) : AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {
    private val items = mutableListOf<MarkerItem>()
    private val clusters = mutableMapOf<Marker, Cluster>()
    private var iconProvider: ClusterIconProvider? = null
    private var clusterClickCallback: ((Marker, List<MarkerItem>) -> Unit)? = null

    init {
        amap.addOnMarkerClickListener(this)
        amap.addOnCameraChangeListener(this)
    }

    /**
     * Adds the items to those already held and draws all clusters again; onAdded, when given, runs
     * afterwards.
     */
    fun addItems(newItems: List<MarkerItem>, onAdded: (() -> Unit)?) {
        items.addAll(newItems)
        // Everything is redrawn, so the cost follows all items held, not just the new ones.
        render()
        onAdded?.invoke()
    }

    fun setIconProvider(provider: ClusterIconProvider) {
        iconProvider = provider
        render()
    }

    fun setClusterClickCallback(callback: (Marker, List<MarkerItem>) -> Unit) {
        clusterClickCallback = callback
    }

    /**
     * Nothing is drawn until an icon provider is set. Items whose coordinates don't parse are left
     * off the map.
     */
    private fun render() {
        // Items added before a provider is set are kept and drawn once setIconProvider runs.
        val provider = iconProvider ?: return
        // Old markers go first; otherwise each render would leave a second set on the map.
        clusters.keys.forEach { it.remove() }
        clusters.clear()
        // Screen points depend on the current camera, which is why render runs again when the
        // camera stops.
        val projection = amap.projection
        val built = mutableListOf<Cluster>()
        for (item in items) {
            val latLng = CoordinateParser.parseLatLng(item.lat, item.lng) ?: continue
            val point = projection.toScreenLocation(latLng)
            // Greedy: an item joins the first earlier cluster within range, not the nearest. With
            // distance 100 and clusters at x=0 and x=150, an item at x=80 joins the first. A gap
            // of exactly 100 px starts a new cluster.
            val cluster = built.firstOrNull {
                hypot((it.point.x - point.x).toDouble(), (it.point.y - point.y).toDouble()) < distance
            } ?: Cluster(latLng, point).also { built.add(it) }
            cluster.addItem(item)
        }
        built.forEach { cluster ->
            val marker = amap.addMarker(
                MarkerOptions()
                    .position(cluster.position)
                    .icon(provider.getClusterIcon(cluster))
                    .anchor(anchorU, anchorV)
                    .snippet(cluster.getClusterItems()[0].obj)
            )
            // Keyed by marker, so a click can find its cluster.
            clusters[marker] = cluster
        }
    }

    /**
     * Markers of other managers are left to them.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Returning false leaves clicks on foreign markers unhandled here.
        val cluster = clusters[marker] ?: return false
        clusterClickCallback?.invoke(marker, cluster.getClusterItems())
        // The click is consumed even when no callback is set.
        return true
    }

    /**
     * Only the end of a camera move redraws, so dragging triggers no renders.
     */
    override fun onCameraChange(position: CameraPosition) {}

    override fun onCameraChangeFinish(position: CameraPosition) {
        render()
    }
}
