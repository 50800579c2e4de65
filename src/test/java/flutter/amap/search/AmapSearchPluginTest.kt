/*
 * Tests AmapSearchPlugin through the "amap_flutter_search" method channel and the
 * "amap_flutter_search_stream" event channel. Each test takes the plugin from MainActivity's
 * engine and reads its private sessions map and regeocodeQuery field by reflection. searchPoiAsync
 * creates a PoiSearchSession under its pluginKey. Type 2 builds a PoiSearch with a bound, while
 * type 1 asks for input tips, which RecordingInputtips intercepts. The tests then call the SDK
 * callbacks on sessions or on the plugin directly and compare the events that reach the stream.
 */
package flutter.amap.search

import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.renmevik.parking.xian.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers.getField

/** Keeps the Inputtips instead of asking AMap's unreachable servers. */
@Implements(Inputtips::class)
class RecordingInputtips {
    /**
     * Robolectric injects the Inputtips being shadowed, so its query can be read later.
     */
    @RealObject lateinit var real: Inputtips

    /**
     * Replaces the network request and only remembers the instance.
     */
    @Implementation fun requestInputtipsAsyn() { last = real }

    /**
     * Static, so it keeps the most recent request across instances. Only the last request is
     * readable.
     */
    companion object { var last: Inputtips? = null }
}

/**
 * Instrumenting com.amap.api.services.help lets RecordingInputtips replace Inputtips.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.amap.api.services.help"], shadows = [RecordingInputtips::class])
class AmapSearchPluginTest {
    /**
     * Success events and errors go into one list, so the tests also check their order.
     */
    private val events = mutableListOf<Any?>()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    private val plugin = activity.flutterEngine.plugins.get(AmapSearchPlugin::class.java) as AmapSearchPlugin
    /**
     * A getter, so every read reflects the plugin's current map, which is keyed by pluginKey.
     */
    private val sessions get() = getField<Map<String, PoiSearchSession>>(plugin, "sessions")

    /**
     * Each call attaches a new sink. sessionsAnswerOnTheStreamListenedToLast shows that later
     * events reach only the newest one.
     */
    private fun listen(into: MutableList<Any?>) = messenger.listen("amap_flutter_search_stream", object : EventChannel.EventSink {
        override fun success(event: Any?) { into += event }
        // Errors are flattened to text. A failed session with key "k" and code 1804 gives "error
        // 1804 k".
        override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { into += "error $errorCode $errorDetails" }
        override fun endOfStream() {}
    })

    init {
        listen(events)
    }

    private fun call(method: String, args: Map<String, Any?>) =
        messenger.invokeMethod("amap_flutter_search", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })

    /**
     * Every search asks for page 2 of 20 within 1000 of the point [34.2, 108.9]. The type decides
     * which SDK request is made.
     */
    private fun search(key: String, type: Int) = call("searchPoiAsync", mapOf("pluginKey" to key, "type" to type,
        "keywords" to "停车场", "city" to "西安", "page" to 2, "pageSize" to 20, "distance" to 1000, "latLng" to listOf(34.2, 108.9)))

    @Test
    fun poiSearchAnswersAndDestroyReleases() {
        search("k", 2)
        val session = sessions.getValue("k")
        val poiSearch = getField<PoiSearch>(session, "poiSearch")
        with(poiSearch.query) { assertEquals(listOf("停车场", "西安", 2, 20), listOf(queryString, city, pageNum, pageSize)) }
        // The bound must sort by distance.
        with(poiSearch.bound) { assertEquals(listOf(34.2, 108.9, 1000, true), listOf(center.latitude, center.longitude, range, isDistanceSort)) }
        val item = PoiItem("p1", LatLonPoint(34.21, 108.91), "停车场A", "长安路").apply { distance = 120 }
        // Code 1000 is passed as success. The item becomes a map of title, address, [lat, lng] and
        // distance.
        session.onPoiSearched(PoiResult.createPagedResult(poiSearch.query, poiSearch.bound, emptyList(), emptyList(), 20, 1, arrayListOf(item)), 1000)
        // A null result with code 1804 becomes an error event whose details are the session's key.
        session.onPoiSearched(null, 1804)
        // destroy removes the session for "k", leaving the map empty.
        call("destroy", mapOf("pluginKey" to "k"))
        assertEquals(listOf(mapOf("pluginKey" to "k", "object" to listOf(mapOf("title" to "停车场A",
            "address" to "长安路", "latLng" to listOf(34.21, 108.91), "distance" to 120))), "error 1804 k"), events)
        assertTrue(sessions.isEmpty())
    }

    @Test
    fun typeOneAsksInputTipsInTheCity() {
        search("t", 1)
        // The tips request is limited to the given city.
        with(RecordingInputtips.last!!.query) { assertEquals(listOf("停车场", "西安", true), listOf(keyword, city, cityLimit)) }
        val session = sessions.getValue("t")
        // Type 1 sessions hold no PoiSearch.
        assertNull(getField<PoiSearch?>(session, "poiSearch"))
        val placed = Tip().apply { name = "停车场B"; address = "雁塔路"; setPostion(LatLonPoint(34.1, 108.8)) }
        // A tip with no address or position still appears in the output, with null values for
        // those fields rather than missing keys.
        val keywordOnly = Tip().apply { name = "停车场" }
        session.onGetInputtips(listOf(placed, keywordOnly), 1000)
        session.onGetInputtips(null, 1804)
        assertEquals(listOf(mapOf("pluginKey" to "t", "object" to listOf(
            mapOf("name" to "停车场B", "address" to "雁塔路", "latLng" to listOf(34.1, 108.8)),
            mapOf("name" to "停车场", "address" to null, "latLng" to null))), "error 1804 t"), events)
    }

    @Test
    fun sessionsAnswerOnTheStreamListenedToLast() {
        search("k", 2)
        val later = mutableListOf<Any?>()
        listen(later)
        // Only the sink attached last receives this error, and the first list stays empty.
        sessions.getValue("k").onPoiSearched(null, 1804)
        assertEquals(listOf("error 1804 k"), later)
        assertTrue(events.isEmpty())
    }

    @Test
    fun emptyPluginKeyGetsNoSession() {
        // With an empty key, no session is stored.
        search("", 2)
        assertTrue(sessions.isEmpty())
    }

    @Test
    fun regionSearchStripsTheAddress() {
        call("searchRegion", mapOf("pluginKey" to "r1", "latLng" to listOf(34.0, 108.0)))
        // Kept so a result for the older query can be sent after a newer searchRegion has replaced
        // the field.
        val first = getField<RegeocodeQuery>(plugin, "regeocodeQuery")
        call("searchRegion", mapOf("pluginKey" to "r2", "latLng" to listOf(34.2, 108.9)))
        val query = getField<RegeocodeQuery>(plugin, "regeocodeQuery")
        assertEquals(listOf(34.2, 108.9), listOf(query.point.latitude, query.point.longitude))
        val address = RegeocodeAddress().apply {
            formatAddress = "陕西省西安市雁塔区小寨长安路1号"; province = "陕西省"; city = "西安市"; district = "雁塔区"; township = "小寨"
        }
        // "address" is the formatted address with province, city and district removed, which
        // leaves the township plus the street part. Each result is answered under the key of its
        // own query, r2 and then r1.
        plugin.onRegeocodeSearched(RegeocodeResult(query, address), 1000)
        plugin.onRegeocodeSearched(RegeocodeResult(first, address), 1000)
        // With no result there is no query to recover a key from, so the error details are null.
        plugin.onRegeocodeSearched(null, 1804)
        val found = mapOf("formattedAddress" to "陕西省西安市雁塔区小寨长安路1号",
            "city" to "西安市", "district" to "雁塔区", "province" to "陕西省", "township" to "小寨", "address" to "小寨长安路1号")
        assertEquals(listOf(mapOf("pluginKey" to "r2", "object" to found), mapOf("pluginKey" to "r1", "object" to found),
            "error 1804 null"), events)
    }
}
