/*
 * Bridges Flutter to AMap search on Android: calls on the amap_flutter_search method channel start
 * searches and are answered at once, while results arrive later as maps on the
 * amap_flutter_search_stream event channel. POI and input-tip searches go to a PoiSearchSession
 * kept per pluginKey, and reverse geocoding runs here through one shared GeocodeSearch. Each
 * success event carries the pluginKey so the Dart side can route it. The event sink is shared
 * state: every session holds the sink that was current when it was made, and onListen pushes a new
 * one to all of them. onAttachedToEngine must run first, since it supplies the context that every
 * search object is built with.
 */
package flutter.amap.search

import android.content.Context
import android.text.TextUtils
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.EventChannel.StreamHandler
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

class AmapSearchPlugin : FlutterPlugin, MethodCallHandler, GeocodeSearch.OnGeocodeSearchListener, StreamHandler {

    private var geocodeSearch: GeocodeSearch? = null
    private var regeocodeQuery: RegeocodeQuery? = null
    private var context: Context? = null
    private var eventSink: EventSink? = null

    // 会话管理器
    private val sessions = ConcurrentHashMap<String, PoiSearchSession>()
    /**
     * Key of each pending searchRegion call by its own query, so every reverse-geocode result is
     * tagged with the key of the call that asked for it.
     */
    private val regionKeys = IdentityHashMap<RegeocodeQuery, String>()


    /**
     * An empty key yields no session from getOrCreateSession, so nothing is released or removed.
     */
    private fun destroySession(arguments: Map<String, Any?>) {
        val session = getOrCreateSession(arguments)
        if (session != null) {
            session.release()
            sessions.remove(extractPluginKey(arguments))
        }
    }

    /**
     * Expects arguments["latLng"] to be a two-item list of Doubles in latitude, longitude order.
     * Null arguments give null, and a missing key, a short list or a non-Double item is caught and
     * also gives null.
     */
    private fun parseLatLonPoint(arguments: Map<String, Any?>?): LatLonPoint? {
        return try {
            arguments?.run {
                val latLngList = this["latLng"] as List<Any>;
                val lat = latLngList[0] as Double;
                val lng = latLngList[1] as Double
                LatLonPoint(lat, lng)
            }
        } catch (e: Exception) {
            e.printStackTrace();
            null
        }
    }


    /**
     * The value is rendered through a string template, so only null arguments give an empty key. A
     * map without pluginKey yields the text "null", which getOrCreateSession accepts as a real
     * key.
     */
    private fun extractPluginKey(arguments: Map<String, Any?>?): String {
        return try {
            arguments?.run {
                "${this["pluginKey"]}"
            } ?: ""
        } catch (e: Throwable) {
            e.printStackTrace();
            ""
        }
    }


    /**
     * Returns the session for the key, creating and storing one on first use. An empty key returns
     * null, so callers skip the search.
     */
    private fun getOrCreateSession(arguments: Map<String, Any?>?): PoiSearchSession? {
        val pluginKey = extractPluginKey(arguments);
        if (TextUtils.isEmpty(pluginKey)) {
            return null;
        }
        if (!sessions.containsKey(pluginKey)) {
            // The session starts with the current eventSink; onListen hands each session the new one.
            val poiSearchSession = PoiSearchSession(context, pluginKey, eventSink);
            sessions[pluginKey] = poiSearchSession
        }
        return sessions[pluginKey]
    }


    private fun searchRegion(arguments: Map<String, Any?>?) {
        val pluginKey = extractPluginKey(arguments);
        val latLonPoint = parseLatLonPoint(arguments);
        // The shared GeocodeSearch is built lazily on the first call and reports to
        // onRegeocodeSearched; later calls reuse it.
        if (geocodeSearch == null) {
            geocodeSearch = GeocodeSearch(context)
            geocodeSearch?.setOnGeocodeSearchListener(this)
        }
        // Each call gets its own query with a 100 m radius, which its result carries back.
        regeocodeQuery = RegeocodeQuery(latLonPoint, 100f, GeocodeSearch.AMAP)
        // The key is recorded before the async request is issued, so the entry is already there
        // when the result is looked up.
        regionKeys[regeocodeQuery!!] = pluginKey
        geocodeSearch?.getFromLocationAsyn(
            regeocodeQuery
        );
    }

    override fun onGeocodeSearched(result: GeocodeResult?, code: Int) {

    }

    /**
     * Only a success code with a non-null result emits data, and a null result with a success code
     * emits nothing. Any other code emits an error whose code is the AMap code as text, with no
     * pluginKey attached.
     */
    override fun onRegeocodeSearched(result: RegeocodeResult?, code: Int) {
        if (code == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null) {
                // A result whose query has no recorded key is sent with an empty pluginKey.
                val pluginKey = regionKeys.remove(result.regeocodeQuery) ?: ""
                val formatAddress = result.regeocodeAddress.formatAddress;
                val city = result.regeocodeAddress.city;
                val district = result.regeocodeAddress.district;
                val province = result.regeocodeAddress.province;
                val township = result.regeocodeAddress.township;
                // address strips province, city and district from the formatted address, removing
                // every occurrence of each. With province A省, city B市, district C区 and formatted
                // address A省B市C区D路1号, address becomes D路1号.
                var address = result.regeocodeAddress.formatAddress
                if (address.contains(province)) {
                    address = address.replace(province, "")
                }
                if (address.contains(city)) {
                    address = address.replace(city, "")
                }
                if (address.contains(district)) {
                    address = address.replace(district, "")
                }
                val data: MutableMap<String, Any> = mutableMapOf();
                data["formattedAddress"] = formatAddress
                data["city"] = city;
                data["district"] = district
                data["province"] = province;
                data["township"] = township
                data["address"] = address;
                // The event envelope is pluginKey plus object, the same shape PoiSearchSession
                // emits, so one Dart listener can route both.
                val map = mutableMapOf<String, Any>();
                map["pluginKey"] = pluginKey
                map["object"] = data;
                eventSink?.success(map)
            }
        } else {
            eventSink?.error("$code", "搜索失败", null)
        }
    }

    // 处理方法调用
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each call is answered at once; search output arrives through the event stream.
        when (call.method) {
            "searchPoiAsync" -> searchPoiAsync(call.arguments as Map<String, Any>)
            "searchRegion" -> searchRegion(call.arguments as Map<String, Any>)
            "destroy" -> destroySession(call.arguments as Map<String, Any>)
            else -> return result.notImplemented()
        }
        // Reached only for the three known methods; unknown names have already been answered with
        // notImplemented.
        result.success(null)
    }

    /**
     * A new listener replaces the sink here and in every live session, since sessions keep their
     * own reference and would otherwise keep emitting to the old sink.
     */
    override fun onListen(arguments: Any?, eventSink: EventSink?) {
        this.eventSink = eventSink;
        sessions.values.forEach { it.eventSink = eventSink }
    }

    override fun onCancel(arguments: Any?) {
        sessions.values.forEach {
            it.cancel();
        }
    }

    /**
     * Sessions are released but stay in the map, so a later call with the same key finds the
     * existing session object.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        sessions.values.forEach {
            it.release();
        }
    }

    /**
     * The context is kept from the first attachment only. Both channel names must match the ones
     * the Dart side opens.
     */
    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        if (context == null) {
            context = binding.applicationContext
        }
        val channel = MethodChannel(binding.binaryMessenger, "amap_flutter_search")
        channel.setMethodCallHandler(this)
        //开启事件监听
        val eventChannel = EventChannel(binding.binaryMessenger, "amap_flutter_search_stream")
        eventChannel.setStreamHandler(this)
    }


    private fun searchPoiAsync(arguments: Map<String, Any>) {
        getOrCreateSession(arguments)?.startSearch(arguments);
    }


    companion object {

    }

}
