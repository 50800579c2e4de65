/*
 * Tests the path from Flutter's "amap_flutter_navi" channel to AMapNaviActivity, with AMap's
 * native parts replaced by shadows. RendererlessNaviView gives the navigation view its map, and
 * RecordingNavi records route and navigation requests in a shared list. The first test calls
 * nativeShow and then startNavigation, checks the coordinates in the started intent, and drives
 * the screen's SDK callbacks and its back-press exit dialog. It then checks the events on
 * "native_flutter_stream". The second test covers null arguments and an unknown method, and checks
 * that after a configuration change activities are started from the reattached activity.
 */
package com.renmevik.tingche.common_map_amap.ui

import amapnavi.NavigationPlugin
import android.os.Looper
import android.widget.TextView
import app.parking.R
import com.amap.api.maps.AMap
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.LatLng
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.model.NaviLatLng
import com.renmevik.parking.xian.MainActivity
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import plugins.RecreatedActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowViewGroup

/** AMap's native renderer is a host these machines lack: the navigation view gets its map from a plain map view. */
@Implements(AMapNaviView::class)
class RendererlessNaviView : ShadowViewGroup() {
    /**
     * Robolectric injects the AMapNaviView being shadowed, so its context is available to build
     * the map.
     */
    @RealObject
    private lateinit var view: AMapNaviView

    /**
     * Each call builds a new TextureMapView and returns its map.
     */
    @Implementation
    fun getMap(): AMap = TextureMapView(view.context).map
}

/** AMap's navigation engine is native too: the requests made of it are only recorded. */
@Implements(AMapNavi::class)
class RecordingNavi {
    /**
     * Only latitudes are recorded, and the strategy is ignored. Returning true reports the request
     * as accepted.
     */
    @Implementation
    fun calculateDriveRoute(from: List<NaviLatLng>, to: List<NaviLatLng>, wayPoints: List<NaviLatLng>, strategy: Int): Boolean {
        // For the first test this records "route from [34.25] to [34.27] via []".
        requests.add("route from ${from.map { it.latitude }} to ${to.map { it.latitude }} via ${wayPoints.map { it.latitude }}")
        return true
    }

    /**
     * Returns the result of adding to the list, which is true for a MutableList. The entry reads,
     * for example, "navi 1".
     */
    @Implementation
    fun startNavi(type: Int): Boolean = requests.add("navi $type")

    companion object {
        // Lives in the companion, so it is shared by every instance and every test. That is why
        // the test clears it before the calls it checks.
        val requests = mutableListOf<String>()
    }
}

/**
 * instrumentedPackages makes Robolectric instrument com.amap.api.navi, which lets the two shadows
 * replace methods of classes in that package.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RendererlessNaviView::class, RecordingNavi::class], instrumentedPackages = ["com.amap.api.navi"])
class AMapNaviActivityTest {
    private val events = mutableListOf<Map<*, *>>()
    /**
     * Discards every reply, for calls whose answer is not checked.
     */
    private val noReply = object : MethodChannel.Result {
        override fun success(result: Any?) {}
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }

    @Test
    fun startNavigationOpensTheScreenThatRoutesNavigatesAndAsksBeforeLeaving() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = main.flutterEngine.dartExecutor
        messenger.listen("native_flutter_stream", object : EventChannel.EventSink {
            override fun success(event: Any?) { events.add(event as Map<*, *>) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        // Sets up pluginKey "k". The final assertion requires every event on the stream to carry
        // this key.
        messenger.invokeMethod("native_flutter", "nativeShow", mapOf("pluginKey" to "k"), noReply)
        // Each node is a [latitude, longitude] list, and the intent checks below expect them back
        // as LatLng extras.
        messenger.invokeMethod("amap_flutter_navi", "startNavigation",
            mapOf("sNode" to listOf(34.25, 108.94), "eNode" to listOf(34.27, 108.95)), noReply)

        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AMapNaviActivity::class.java.name, intent.component?.className)
        assertEquals(LatLng(34.25, 108.94), intent.getParcelableExtra<LatLng>("sNode"))
        assertEquals(LatLng(34.27, 108.95), intent.getParcelableExtra<LatLng>("eNode"))
        // Robolectric only recorded the intent, so the navigation screen is built from it here.
        val controller = Robolectric.buildActivity(AMapNaviActivity::class.java, intent).setup()
        val screen = controller.get()

        // Drops any requests recorded while the screen was being set up, so only the two callbacks
        // below count.
        RecordingNavi.requests.clear()
        screen.onInitNaviSuccess()
        // A null route result is accepted, and the screen goes on to start navigation, which is
        // recorded as "navi 1".
        screen.onCalculateRouteSuccess(null as com.amap.api.navi.model.AMapCalcRouteResult?)
        assertEquals(listOf("route from [34.25] to [34.27] via []", "navi 1"), RecordingNavi.requests)

        // The first back press opens the exit dialog, and its negative button leaves the screen
        // running. The second dialog's positive button finishes it.
        screen.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.negativeWord).performClick()
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确定要退出导航吗？", dialog.findViewById<TextView>(R.id.dialogContent).text)
        dialog.findViewById<TextView>(R.id.positiveWord).performClick()
        assertTrue(screen.isFinishing)

        // Destroying the screen and then idling the main looper delivers posted work. Exactly two
        // events must arrive, with states 1 and then 2.
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), events.map { it["state"] })
        assertTrue(events.all { it["pluginKey"] == "k" })
    }

    @Test
    fun startNavigationAnswersLaunchesNothingWithoutArgumentsAndStartsFromTheRecreatedActivity() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val replies = mutableListOf<Any?>()
        val reply = object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() { replies.add("notImplemented") }
        }
        val messenger = main.flutterEngine.dartExecutor
        // With null arguments startNavigation replies success(null) and starts nothing.
        // stopNavigation answers notImplemented.
        messenger.invokeMethod("amap_flutter_navi", "startNavigation", null, reply)
        messenger.invokeMethod("amap_flutter_navi", "stopNavigation", null, reply)
        assertEquals(listOf(null, "notImplemented"), replies)
        assertNull(shadowOf(main).nextStartedActivity)

        val plugin = main.flutterEngine.plugins.get(NavigationPlugin::class.java) as NavigationPlugin
        // Simulates a configuration change. The reattached binding wraps a RecreatedActivity,
        // which records started class names instead of launching.
        plugin.onDetachedFromActivityForConfigChanges()
        val recreated = Robolectric.buildActivity(RecreatedActivity::class.java).setup().get()
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(recreated))
        messenger.invokeMethod("amap_flutter_navi", "startNavigation",
            mapOf("sNode" to listOf(34.25, 108.94), "eNode" to listOf(34.27, 108.95)), reply)
        // Nothing is started from the original activity, and the recreated one records exactly the
        // navigation screen.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(listOf(AMapNaviActivity::class.java.name), recreated.started)
    }
}
