/*
 * Drives map markers from Flutter method calls. onMethodCall sends add requests to one of two
 * lazily created ClusterManager instances. It sends click requests to highlight or select logic,
 * which swaps a marker's icon and plays a scale animation. Items come from MarkerItem.fromMap, and
 * on-screen markers are found again by comparing their snippet with the item's obj. Selected and
 * highlighted markers are kept in two lists, so the next click restores their previous icons
 * first. setClusterConfig must run before the first add call, because each manager reads markSpace
 * only when it is created.
 */
package amap.marker

import android.content.Context
import android.util.Log
import android.view.View
import app.parking.ui.ChannelKeys
import app.parking.ui.ParkCardViews
import clustering.Cluster
import clustering.ClusterIconProvider
import clustering.ClusterManager
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Poi
import com.amap.api.maps.model.animation.Animation
import com.amap.api.maps.model.animation.ScaleAnimation
import handler.MethodCallHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import util.DensityUtils

/**
 * Registers itself as drag and POI listener on the given map during construction, and serves as
 * icon provider for the clustered manager only.
 */
class AMapMarkerManager(
    private val methodChannel: MethodChannel,
    private val context: Context,
    private val amap: AMap
) : AMap.OnMarkerDragListener, AMap.OnPOIClickListener, MethodCallHandler,
    ClusterIconProvider {
    /**
     * Each entry is a one-entry map pairing a selected marker with the item it came from;
     * resetClickedMarkers rebuilds those markers' status-card icons and empties the list.
     */
    private val clickedMarkers = mutableListOf<Map<Marker, MarkerItem>>()
    /**
     * Same shape as clickedMarkers, for markers highlighted by marker#defaultClick; resetting puts
     * back each item's plain icon.
     */
    private val highlightedMarkers = mutableListOf<Map<Marker, MarkerItem>>()
    /**
     * Created on the first addDefaultMarkers call and reused by later calls.
     */
    private var defaultMarkersManager: ClusterManager? = null
    /**
     * Created on the first addClusteredMarkers call and reused by later calls.
     */
    private var clusteredMarkersManager: ClusterManager? = null
    /**
     * Null until setClusterConfig runs, in which case the managers fall back to 20 dp (clustered)
     * or 0 dp (default) spacing.
     */
    private var clusterConfig: ClusterSpec? = null

    init {
        amap.addOnMarkerDragListener(this)
        amap.addOnPOIClickListener(this)
    }

    /**
     * Both instances are shared by all markers, so every use reassigns the animation to the marker
     * and sets fillMode and duration again.
     */
    private val enlargeAnimation = ScaleAnimation(1f, 1f, 1f, 1f)
    private val shrinkAnimation = ScaleAnimation(1f, 1f, 1f, 1f)

    /**
     * Gives every selected marker full alpha, the shrink animation and a rebuilt status-card icon,
     * then empties the list. The return inside forEach is non-local: meeting clickedMarker exits
     * the whole method, so markers handled before it stay restored but the list is not cleared.
     */
    private fun resetClickedMarkers(clickedMarker: Marker) {
        clickedMarkers.forEach { mapObj ->
            mapObj.keys.forEach {
                // The tapped marker is already selected: leave the selection as it is.
                if (it == clickedMarker) {
                    return
                }
                shrinkAnimation.fillMode = Animation.FILL_MODE_FORWARDS
                it.setAnimation(shrinkAnimation)
                shrinkAnimation.setDuration(200L)
                it.startAnimation()
                it.setAlpha(1f)
                // The key was taken from this same map, so the non-null assertion holds.
                val markerItem = mapObj[it]!!
                // For an item of type 2 createBubbleView yields null instead of a status card.
                it.setIcon(BitmapDescriptorFactory.fromView(createBubbleView(markerItem)))
            }
        }
        clickedMarkers.clear()
    }

    /**
     * Same flow as resetClickedMarkers, but sets the item's icon instead of building a view, and
     * exits early the same way on clickedMarker.
     */
    private fun resetHighlightedMarkers(clickedMarker: Marker) {
        highlightedMarkers.forEach { mapObj ->
            mapObj.keys.forEach {
                // The tapped marker is already highlighted: leave the highlight as it is.
                if (it == clickedMarker) {
                    return
                }
                shrinkAnimation.fillMode = Animation.FILL_MODE_FORWARDS
                it.setAnimation(shrinkAnimation)
                shrinkAnimation.setDuration(200L)
                it.startAnimation()
                it.setAlpha(1f)
                val markerItem = mapObj[it]!!
                it.setIcon(markerItem.icon)
            }
        }
        highlightedMarkers.clear()
    }

    /**
     * Uses only markers currently on screen and takes the first whose snippet equals the item's
     * obj; if none is visible the call does nothing.
     */
    private fun highlightMarker(markerMap: Map<String, Any>) {
        val markerItem = MarkerItem.fromMap(markerMap)
        val markers = amap.mapScreenMarkers.filter { it.snippet == markerItem.obj }
        if (markers.isNotEmpty()) {
            val highlightedMarker = markers[0]
            highlightedMarker.setToTop()
            resetHighlightedMarkers(highlightedMarker)
            val map = mutableMapOf<Marker, MarkerItem>()
            map[highlightedMarker] = markerItem
            // contains compares maps by content, and MarkerItem is a data class, so an equal entry
            // left behind by an early reset return skips a second highlight.
            if (!highlightedMarkers.contains(map)) {
                highlightedMarker.setAlpha(1f)
                highlightedMarkers.add(map)
                // choiceIcon is the highlighted image; resetHighlightedMarkers puts icon back
                // later.
                highlightedMarker.setIcon(markerItem.choiceIcon)
                enlargeAnimation.fillMode = Animation.FILL_MODE_FORWARDS
                enlargeAnimation.setDuration(200L)
                highlightedMarker.setAnimation(enlargeAnimation)
                highlightedMarker.startAnimation()
            }
        }
    }

    /**
     * Same steps as highlightMarker, but records the marker in clickedMarkers and swaps in a
     * simple card view instead of choiceIcon.
     */
    private fun selectMarker(markerMap: Map<String, Any>) {
        val markerItem = MarkerItem.fromMap(markerMap)
        val markers = amap.mapScreenMarkers.filter { it.snippet == markerItem.obj }
        if (markers.isNotEmpty()) {
            val clickedMarker = markers[0]
            clickedMarker.setToTop()
            resetClickedMarkers(clickedMarker)
            val map = mutableMapOf<Marker, MarkerItem>()
            map[clickedMarker] = markerItem
            if (!clickedMarkers.contains(map)) {
                clickedMarker.setAlpha(1f)
                clickedMarkers.add(map)
                clickedMarker.setIcon(
                    BitmapDescriptorFactory.fromView(
                        ParkCardViews.instance.createSimpleCard(
                            context,
                            markerItem
                        )
                    )
                )
                enlargeAnimation.fillMode = Animation.FILL_MODE_FORWARDS
                enlargeAnimation.setDuration(200L)
                clickedMarker.setAnimation(enlargeAnimation)
                clickedMarker.startAnimation()
            }
        }
    }

    private fun createMarkerView(markerItem: MarkerItem) =
        ParkCardViews.instance.createBitmapView(context, markerItem, false)

    /**
     * Only the cluster's first item decides the view; createClusterIcon uses this for
     * non-clickable items.
     */
    private fun getMarkView(cluster: Cluster): View? =
        createMarkerView(cluster.getClusterItems()[0])


    /**
     * Items of type 2 get no view; all others get a status card, used when restoring selections
     * and for non-clickable clustered icons.
     */
    private fun createBubbleView(markerItem: MarkerItem) =
        if (markerItem.type == 2) null else {
            ParkCardViews
                .instance.createStatusCard(context, markerItem, false)
        }

    private fun getView(cluster: Cluster): View? =
        createBubbleView(cluster.getClusterItems()[0])

    /**
     * A call without arguments leaves the highlight unchanged.
     */
    @Suppress("UNCHECKED_CAST")
    private fun handleDefaultClick(call: MethodCall, result: MethodChannel.Result) {
        (call.arguments as Map<String, Any>?)?.let {
            highlightMarker(it)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun handleMarkerClick(call: MethodCall, result: MethodChannel.Result) {
        (call.arguments as Map<String, Any>?)?.let {
            selectMarker(it)
        }
    }

    /**
     * A missing markersToAdd key adds nothing.
     */
    private fun handleDefaultMarkersUpdate(call: MethodCall, result: MethodChannel.Result) {
        call.argument<List<Any>>("markersToAdd")?.also(::addDefaultMarkers)
    }

    private fun handleMarkersUpdate(call: MethodCall, result: MethodChannel.Result) {
        call.argument<List<Any>>("markersToAdd")?.also(::addClusteredMarkers)
    }

    /**
     * Drag and POI callbacks arrive because of the registration in init, but they take no action.
     */
    override fun onMarkerDrag(marker: Marker?) {

    }

    override fun onMarkerDragEnd(marker: Marker?) {

    }

    override fun onMarkerDragStart(marker: Marker?) {

    }

    override fun onPOIClick(poi: Poi?) {

    }

    /**
     * Chosen from the first cluster item only: clickable items get the simple card, others the
     * status card from getView.
     */
    override fun getClusterIcon(cluster: Cluster): BitmapDescriptor =
        if (cluster.getClusterItems()[0].clickable)
            BitmapDescriptorFactory.fromView(
                ParkCardViews.instance
                    .createSimpleCard(context, cluster.getClusterItems()[0])
            )
        else BitmapDescriptorFactory.fromView(getView(cluster))


    /**
     * Delegates to ChannelKeys.markerKeys.
     */
    override fun getRequiredKeys(): Array<String> {
        return ChannelKeys.markerKeys()
    }

    /**
     * Handles the four marker method names; any other name is ignored.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "marker#click" -> handleMarkerClick(call, result)
            "markers#update" -> handleMarkersUpdate(call, result)
            "markers#defaultUpdate" -> handleDefaultMarkersUpdate(call, result)
            "marker#defaultClick" -> handleDefaultClick(call, result)
        }
    }


    /**
     * A value that is not a Map fails the cast, and a map lacking markSpace or isPoly makes
     * fromMap throw.
     */
    @Suppress("UNCHECKED_CAST")
    fun setClusterConfig(markerManager: Any) {
        clusterConfig = ClusterSpec.fromMap(markerManager as Map<String, Any>)
    }


    /**
     * Adds the items to the clustered manager, first creating it with markSpace dp spacing (20
     * without config). The icon provider and tap callback are set again on every call.
     */
    @Suppress("UNCHECKED_CAST")
    fun addClusteredMarkers(markersToAdd: List<Any>) {
        if (clusteredMarkersManager == null) clusteredMarkersManager = ClusterManager(
            amap,
            DensityUtils.dp(context, clusterConfig?.markSpace ?: 20).toInt(),
            0.15f,
            1f,
        )
        clusteredMarkersManager?.addItems(markersToAdd.map { MarkerItem.fromMap(it as Map<String, Any>) }, null)
        clusteredMarkersManager?.setIconProvider(this)
        // Reports the first item's id to Dart before changing the selection, then repeats
        // selectMarker's steps without raising the marker to the top.
        clusteredMarkersManager?.setClusterClickCallback { marker: Marker, clusterItems: List<MarkerItem> ->
            Log.d("marker", "marker#mClusterOverlay")
            methodChannel.invokeMethod("marker#onTap", clusterItems[0].id)
            resetClickedMarkers(marker)
            val map = mutableMapOf<Marker, MarkerItem>()
            map[marker] = clusterItems[0]
            if (!clickedMarkers.contains(map)) {
                marker.setAlpha(1f)
                clickedMarkers.add(map)
                marker.setIcon(
                    BitmapDescriptorFactory.fromView(
                        ParkCardViews.instance
                            .createSimpleCard(context, clusterItems[0])
                    )
                )
                enlargeAnimation.fillMode = Animation.FILL_MODE_FORWARDS
                enlargeAnimation.setDuration(200L)
                marker.setAnimation(enlargeAnimation)
                marker.startAnimation()
            }
        }
    }

    /**
     * Like addClusteredMarkers, but spacing falls back to 0 dp, icons come from createClusterIcon,
     * and a tap only reports the first item's id without changing any selection.
     */
    @Suppress("UNCHECKED_CAST")
    fun addDefaultMarkers(markersToAdd: List<Any>) {
        if (defaultMarkersManager == null) defaultMarkersManager = ClusterManager(
            amap,
            DensityUtils.dp(context, clusterConfig?.markSpace ?: 0).toInt(),
            0.5f,
            1f,
        )
        defaultMarkersManager?.addItems(markersToAdd.map { MarkerItem.fromMap(it as Map<String, Any>) }, null)
        defaultMarkersManager?.setIconProvider(object : ClusterIconProvider {
            override fun getClusterIcon(cluster: Cluster): BitmapDescriptor = createClusterIcon(cluster)
        })
        defaultMarkersManager?.setClusterClickCallback { marker: Marker, clusterItems: List<MarkerItem> ->
            Log.d("marker", "marker#mClusterOverlay")
            methodChannel.invokeMethod("marker#onTap", clusterItems[0].id)
        }
    }

    /**
     * Unlike getClusterIcon, non-clickable first items get the plain bitmap view from getMarkView
     * rather than the status card.
     */
    fun createClusterIcon(cluster: Cluster): BitmapDescriptor = if (cluster.getClusterItems()[0].clickable) {
        BitmapDescriptorFactory.fromView(
            ParkCardViews.instance
                .createSimpleCard(context, cluster.getClusterItems()[0])
        )
    } else BitmapDescriptorFactory.fromView(getMarkView(cluster))
}
