/*
 * Drives the AMap Flutter platform view through MainActivity's engine. The test creates map view 0
 * over the platform-views channel, sends marker batches on the map's method channel and records
 * every call the native side makes back to Dart. Two shadows replace AMap's rendering:
 * RecordingAMap keeps each added marker and listener, and ScaledProjection turns coordinates into
 * pixels at a scale the test sets. Together they let clustering, anchors, icon choice and tap
 * reports be checked without a real renderer.
 */
package amap.marker

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.parking.R
import app.parking.ui.ParkCardViews
import com.amap.api.maps.AMap
import com.amap.api.maps.Projection
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.renmevik.parking.xian.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.ByteArrayOutputStream

/** AMap's renderer lays out and taps markers; this records what the map is given. */
@Config(shadows = [MapMarkersTest.RecordingAMap::class, MapMarkersTest.ScaledProjection::class], instrumentedPackages = ["com.amap.api.maps"])
@RunWith(RobolectricTestRunner::class)
class MapMarkersTest {
    @Implements(AMap::class)
    class RecordingAMap {
        @RealObject lateinit var map: AMap
        /**
         * Every marker ever added, in order; removed markers stay in this list and are filtered
         * out when the markers are read.
         */
        val added = mutableListOf<Marker>()
        val clickListeners = mutableListOf<AMap.OnMarkerClickListener>()
        val cameraListeners = mutableListOf<AMap.OnCameraChangeListener>()

        @Implementation
        fun addMarker(options: MarkerOptions): Marker =
            reflector(Calls::class.java, map).addMarker(options).also { added.add(it) }

        @Implementation
        fun addOnMarkerClickListener(listener: AMap.OnMarkerClickListener) {
            clickListeners.add(listener)
            reflector(Calls::class.java, map).addOnMarkerClickListener(listener)
        }

        @Implementation
        fun addOnCameraChangeListener(listener: AMap.OnCameraChangeListener) {
            cameraListeners.add(listener)
            reflector(Calls::class.java, map).addOnCameraChangeListener(listener)
        }

        /** As the map does when the camera stops after a zoom to [pixelsPerDegree]. */
        fun moveCamera(pixelsPerDegree: Double) {
            // The scale is set before the listeners are notified, so anything they project during
            // onCameraChangeFinish already uses it; the camera position passed is fixed, and only
            // the scale changes.
            ScaledProjection.pixelsPerDegree = pixelsPerDegree
            cameraListeners.forEach { it.onCameraChangeFinish(CameraPosition(LatLng(34.26, 108.94), 15f, 0f, 0f)) }
        }

        /** The renderer's part: every marker is on screen. */
        @Implementation
        fun getMapScreenMarkers() = added.filterNot { it.isRemoved }

        /**
         * Keeps insertion order, which the tests rely on when they destructure the markers: the
         * update batch's marker comes before the default batch's.
         */
        fun markers() = getMapScreenMarkers()

        /** As the map does: the first listener that consumes the tap ends it. */
        fun tap(marker: Marker) = clickListeners.any { it.onMarkerClick(marker) }
    }

    @ForType(AMap::class)
    interface Calls {
        @Direct fun addMarker(options: MarkerOptions): Marker
        @Direct fun addOnMarkerClickListener(listener: AMap.OnMarkerClickListener)
        @Direct fun addOnCameraChangeListener(listener: AMap.OnCameraChangeListener)
    }

    /** The renderer's projection: [pixelsPerDegree] screen pixels a degree, none before the map is laid out. */
    @Implements(Projection::class)
    class ScaledProjection {
        /**
         * toInt truncates toward zero. At the starting scale of 0, every coordinate maps to (0,
         * 0), so all items share one screen point.
         */
        @Implementation
        fun toScreenLocation(latLng: LatLng) =
            Point((latLng.longitude * pixelsPerDegree).toInt(), (latLng.latitude * pixelsPerDegree).toInt())

        /**
         * Static, so a scale set by moveCamera holds until the next moveCamera.
         */
        companion object { var pixelsPerDegree = 0.0 }
    }

    /**
     * Its Flutter engine carries both the platform-views channel and the map's method channel.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    /**
     * Calls the native side makes to Dart on the map channel, each stored as method name and
     * arguments.
     */
    private val taps = mutableListOf<Pair<String, Any?>>()
    /**
     * Replies from native are ignored; the tests read outcomes from the shadows and from taps.
     */
    private val noReply = object : MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }
    /**
     * A blue PNG 6 pixels tall; widths of 8 for icon and 5 for choiceIcon let later checks tell
     * the two apart by descriptor width.
     */
    private fun png(width: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Every item has the same longitude, and at the default latitude the same point, so only lat
     * can set one apart. lat is a string so that unparseable values can be sent, and content is
     * "P" plus the id.
     */
    private fun item(id: String, type: Int, clickable: Boolean, lat: String = "34.26") = mapOf(
        "id" to id, "lat" to lat, "lng" to "108.94", "markType" to 1, "type" to type, "content" to "P$id",
        "icon" to png(8), "choiceIcon" to png(5), "clickable" to clickable,
        "obj" to """{"currentElectricityFee":0.8,"currentServiceFee":0.45}""")

    /**
     * The test expects view 0 of viewType com.amap.flutter.map to talk on amap_flutter_map_0. The
     * Dart handler set there captures calls from native, and the returned shadow wraps that view's
     * AMap.
     */
    private fun openMap(params: Map<String, Any>): RecordingAMap {
        messenger.invokeMethod("flutter/platform_views", "create",
            mapOf("id" to 0, "viewType" to "com.amap.flutter.map", "params" to params), noReply)
        messenger.setDartHandler("amap_flutter_map_0") { call, _ -> taps.add(call.method to call.arguments) }
        val view = activity.flutterEngine.platformViewRegistry.getView(0).view as TextureMapView
        return Shadow.extract(view.map)
    }

    /**
     * Sends the items as the markersToAdd list of a single call.
     */
    private fun send(method: String, vararg items: Map<String, Any>) =
        messenger.invokeMethod("amap_flutter_map_0", method, mapOf("markersToAdd" to items.toList()), noReply)

    @Test
    fun updatesPutClusteredCardsOnTheMapAndTapsReportTheFirstItem() {
        // With markSpace 20 and every item on one point, each batch becomes one marker, so there
        // are two in all.
        val map = openMap(mapOf("markerManager" to mapOf("markSpace" to 20, "isPoly" to false)))
        send("markers#update", item("a", 10, false), item("b", 1, true))
        send("markers#defaultUpdate", item("c", 1, false), item("d", 10, true))
        // The first marker is the update group headed by a, and the second is the default group
        // headed by c.
        assertEquals(2, map.markers().size)
        val (cluster, plain) = map.markers()
        val head = MarkerItem.fromMap(item("a", 10, false))
        // The group's snippet is its first item's obj string.
        assertEquals(head.obj, cluster.snippet)
        // Update markers anchor at 15% across the bottom edge; default markers anchor at bottom
        // centre.
        assertEquals(0.15f to 1f, cluster.anchorU to cluster.anchorV)
        assertEquals(0.5f to 1f, plain.anchorU to plain.anchorV)
        // The expected icons are rebuilt from item a through ParkCardViews: a status card for the
        // update marker and a bitmap view for the default one.
        assertEquals(BitmapDescriptorFactory.fromView(ParkCardViews.instance.createStatusCard(activity, head, false)),
            cluster.options.icon)
        assertEquals(BitmapDescriptorFactory.fromView(ParkCardViews.instance.createBitmapView(activity, head, false)),
            plain.options.icon)

        val (statusIcon, plainIcon) = cluster.options.icon to plain.options.icon
        // Neither first item is clickable, yet each tap reports it: a for the update group, and c
        // rather than d for the default group.
        map.tap(cluster)
        map.tap(plain)
        assertEquals(listOf("marker#onTap" to "a", "marker#onTap" to "c"), taps)
        // Tapping swaps the update marker's status card for a simple card, while the default
        // marker keeps the very same descriptor.
        assertEquals(BitmapDescriptorFactory.fromView(ParkCardViews.instance.createSimpleCard(activity, head)),
            cluster.options.icon)
        assertNotSame(statusIcon, cluster.options.icon)
        assertSame(plainIcon, plain.options.icon)
    }

    @Test
    fun spacingDecidesClustersAgainWhenTheCameraStopsAndUnparseableItemsGetNoMarker() {
        // No markerManager params are given, so the map's default spacing is in force.
        val map = openMap(mapOf())
        // At 0 pixels a degree, a and b (0.01 degrees apart) project to the same point and share
        // one marker.
        map.moveCamera(0.0)
        send("markers#update", item("a", 1, false), item("b", 1, false, lat = "34.27"))
        assertEquals(1, map.markers().size)
        // "north" and "34,261" do not parse as decimal numbers. The count rises only by two, for c
        // and d, so x and y get no marker.
        send("markers#defaultUpdate", item("x", 1, false, lat = "north"), item("y", 1, false, lat = "34,261"),
            item("c", 1, false), item("d", 1, false))
        assertEquals(3, map.markers().size)
        // At 10000 pixels a degree, a and b are 100 pixels apart; once the camera stops, the
        // markers are rebuilt and the count becomes 4.
        map.moveCamera(10000.0)
        assertEquals(4, map.markers().size)
    }

    @Test
    fun aTapSelectsOneMarkerAtATime() {
        // markSpace 0 keeps a and b apart although they share a point, which gives two markers.
        val map = openMap(mapOf("markerManager" to mapOf("markSpace" to 0, "isPoly" to false)))
        send("markers#update", item("a", 1, false), item("b", 10, false))
        val (a, b) = map.markers()
        // A second tap on the selected marker leaves its descriptor unchanged, and a tap on b
        // replaces a's descriptor; all three taps still reach Dart.
        map.tap(a)
        val selected = a.options.icon
        map.tap(a)
        assertSame(selected, a.options.icon)
        map.tap(b)
        assertNotSame(selected, a.options.icon)
        assertEquals(listOf("a", "a", "b"), taps.map { it.second })
    }

    @Test
    fun dartClicksSelectAndHighlightTheMarkerWhoseSnippetIsTheItemsObj() {
        val map = openMap(mapOf("markerManager" to mapOf("markSpace" to 0, "isPoly" to false)))
        // Each item's obj is set to its id, so each marker's snippet names a single item for the
        // Dart clicks below.
        val (a, b, c) = listOf("a", "b", "c").map { item(it, 1, false) + ("obj" to it) }
        send("markers#update", a)
        send("markers#defaultUpdate", b, c)
        val (markerA, markerB, markerC) = map.markers()
        // For Dart-side clicks, the item map itself is the call's argument.
        val click = { method: String, item: Map<String, Any> -> messenger.invokeMethod("amap_flutter_map_0", method, item, noReply) }
        val statusIcon = markerA.options.icon
        click("marker#click", a)
        assertNotSame(statusIcon, markerA.options.icon)
        // A default click selects c, whose icon becomes the 5-pixel choiceIcon.
        click("marker#defaultClick", c)
        assertEquals(5, markerC.options.icon.width)
        // Selecting b gives b the choiceIcon and gives c its 8-pixel icon back, so only one
        // default marker is selected at a time.
        click("marker#defaultClick", b)
        assertEquals(5 to 8, markerB.options.icon.width to markerC.options.icon.width)
    }

    @Test
    fun anItemWithoutMarkTypeFails() {
        openMap(mapOf())
        // The item lacks only markType, and the exception surfaces from invokeMethod itself, so
        // the map channel handles the call on the calling thread.
        assertThrows(NullPointerException::class.java) { send("markers#update", item("a", 1, true) - "markType") }
    }

    @Test
    @Config(qualifiers = "ldpi")
    fun markerIconIsScaledByAFractionalDensity() {
        // ldpi has density 0.75, so the expected 6 by 4 matches the 8 by 6 PNG scaled by 0.75 (6
        // and 4.5) with the fraction dropped.
        val view = ParkCardViews.instance.createBitmapView(activity, MarkerItem.fromMap(item("a", 1, false)), false)
        val icon = view!!.findViewById<View>(R.id.layout_marker_iv).layoutParams
        assertEquals(6 to 4, icon.width to icon.height)
    }

    @Test
    fun cardsFollowTypeAndMarkType() {
        val cards = ParkCardViews.instance
        fun of(type: Int, markType: Int = 1, obj: String = "{}") = MarkerItem.fromMap(item("a", type, true) + mapOf("markType" to markType, "obj" to obj))
        fun bg(v: View?) = shadowOf(v!!.background).createdFromResId
        fun title(v: View?) = v!!.findViewById<TextView>(R.id.layout_bubble_tv_title)
        fun snippet(v: View?) = v!!.findViewById<TextView>(R.id.layout_bubble_tv_snippet)
        fun color(id: Int) = ContextCompat.getColor(activity, id)

        // For type 1, markType 1 gives the exclamation-mark background with a white title, and
        // markType 2 gives the bubble with a red title showing content "Pa".
        val alert = cards.createStatusCard(activity, of(1), false)
        assertEquals(R.drawable.bg_park_exclamatory_mark to color(R.color.color_white_ffffff), bg(alert) to title(alert).currentTextColor)
        val plain = cards.createStatusCard(activity, of(1, 2), false)
        assertEquals(R.drawable.bg_park_bubble to color(R.color.color_red_ff3030), bg(plain) to title(plain).currentTextColor)
        assertEquals("Pa", title(plain).text.toString())
        // Simple cards of type 1 use the current background for markType 1 and the selected
        // background for markType 2.
        assertEquals(R.drawable.bg_park_info_current, bg(cards.createSimpleCard(activity, of(1))))
        assertEquals(R.drawable.bg_park_info_selected, bg(cards.createSimpleCard(activity, of(1, 2))))

        val fee = """{"currentElectricityFee":0.8,"currentServiceFee":0.45}"""
        // Type 10 adds both fees, 0.8 + 0.45 = 1.25, and shows four decimals; a missing fee counts
        // as 0, and an obj that is not JSON gives 0.0000.
        assertEquals("1.2500元/度", snippet(cards.createStatusCard(activity, of(10, obj = fee), false)).text.toString())
        val simpleFee = cards.createSimpleCard(activity, of(10, obj = fee))
        assertEquals(R.drawable.bg_park_info_yard to "1.2500元/度", bg(simpleFee) to snippet(simpleFee).text.toString())
        assertEquals("0.8000元/度", snippet(cards.createStatusCard(activity, of(10, obj = """{"currentElectricityFee":0.8}"""), false)).text.toString())
        assertEquals("0.0000元/度", snippet(cards.createSimpleCard(activity, of(10, obj = "none"))).text.toString())

        // Type 20 picks its background by markType 1, 2 or 3, uses a small variant for simple
        // cards, and hides both texts.
        val clusters = listOf(1, 2, 3).map { cards.createStatusCard(activity, of(20, it), false) to cards.createSimpleCard(activity, of(20, it)) }
        assertEquals(listOf(R.drawable.bg_park_cluster_distance to R.drawable.bg_park_cluster_distance_small,
            R.drawable.bg_park_cluster_available to R.drawable.bg_park_cluster_available_small,
            R.drawable.bg_park_cluster_unavailable to R.drawable.bg_park_cluster_unavailable_small),
            clusters.map { (status, simple) -> bg(status) to bg(simple) })
        assertEquals(setOf(View.GONE), clusters.flatMap { it.toList() }.flatMap { listOf(title(it).visibility, snippet(it).visibility) }.toSet())

        // Unknown type 99 gives a hidden status card and a visible simple card with no background.
        assertEquals(View.GONE, cards.createStatusCard(activity, of(99), false)!!.visibility)
        assertEquals(View.VISIBLE to null, cards.createSimpleCard(activity, of(99))!!.let { it.visibility to it.background })
    }
}
