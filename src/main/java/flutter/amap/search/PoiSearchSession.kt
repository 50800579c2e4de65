/*
 * Runs AMap searches for one pluginKey and emits their results on the event sink the plugin hands
 * it. startSearch reads the request map and picks one of two paths: type 1 asks for input tips
 * limited to the city, and any other type runs a paged keyword POI search within a circle around a
 * point. Both listeners wrap results as a pluginKey plus object map, and their error events carry
 * the pluginKey as details.
 */
package flutter.amap.search

import android.content.Context
import app.parking.ui.BitmapDescriptorUtils
import app.parking.ui.PoiMapConverter
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import io.flutter.plugin.common.EventChannel.EventSink

class PoiSearchSession(
    private val context: Context?, private val pluginKey: String,
    var eventSink: EventSink?
) : PoiSearch.OnPoiSearchListener,
    Inputtips.InputtipsListener {

    /**
     * Built on the first POI search and reused afterwards, with only its query and bound replaced.
     * release drops it, so the next search builds a new one.
     */
    private var poiSearch: PoiSearch? = null

    fun release() {
        poiSearch?.apply {
            poiSearch = null;
        }
    }

    fun cancel() {

    }


    /**
     * The keys keywords, city, page, pageSize, distance, type and latLng must all be present. The
     * Int casts throw on a missing or non-integer value, while a missing keywords or city becomes
     * the text "null".
     */
    fun startSearch(map: Map<String, Any>) {
        val keywords = map["keywords"].toString();
        val city = map["city"].toString();
        val page = map["page"] as Int;
        val pageSize = map["pageSize"] as Int;
        val distance = map["distance"] as Int;
        val type = map["type"] as Int;
        val latLng = BitmapDescriptorUtils.toLatLng(map["latLng"])
        runSearch(keywords, city, page, pageSize, distance, type, latLng)
    }

    override fun onPoiItemSearched(poiItem: PoiItem?, code: Int) {

    }

    /**
     * A null result, a failure code or a result without its query all end in the same error event,
     * with the AMap code as text and the pluginKey as details.
     */
    override fun onPoiSearched(result: PoiResult?, code: Int) {
        if (result == null || code != AMapException.CODE_AMAP_SUCCESS) {
            eventSink?.error("$code", "搜索失败", pluginKey)
            return
        }
        if (result.query == null) {
            eventSink?.error("$code", "搜索失败", pluginKey)
            return
        }
        val data = PoiMapConverter.poiItemsToMaps(result.pois)
        val map = mutableMapOf<String, Any>()
        map["pluginKey"] = pluginKey
        map["object"] = data;
        eventSink?.success(map);
    }

    override fun onGetInputtips(list: List<Tip>?, code: Int) {
        if (list == null || code != AMapException.CODE_AMAP_SUCCESS) {
            eventSink?.error("$code", "搜索失败", pluginKey)
            return
        }
        // Tips go out in the same pluginKey plus object envelope as POI results.
        val data = PoiMapConverter.tipsToMaps(list);
        val map = mutableMapOf<String, Any>()
        map["pluginKey"] = pluginKey
        map["object"] = data;
        eventSink?.success(map);
    }

    private fun runSearch(
        keywords: String, city: String, page: Int, pageSize: Int, distance: Int, type: Int,
        latLng: LatLng
    ) {
        if (type == 1) {
            // A new Inputtips object is made for each tip request, unlike the reused PoiSearch.
            val inputtipsQuery = InputtipsQuery(keywords, city)
            inputtipsQuery.cityLimit = true
            val inputTips = Inputtips(context, inputtipsQuery)
            inputTips.setInputtipsListener(this)
            inputTips.requestInputtipsAsyn()
        } else {
            // The category argument is empty, so the query is defined by keywords and city.
            val query = PoiSearch.Query(keywords, "", city)
            query.pageSize = pageSize
            query.pageNum = page
            if (poiSearch == null) {
                poiSearch = PoiSearch(context, query)
                poiSearch?.setOnPoiSearchListener(this)
            } else {
                this.poiSearch?.query = query
            }
            // The bound is set on every search: a circle of distance metres around latLng, with
            // results sorted by distance.
            poiSearch?.bound = PoiSearch.SearchBound(
                LatLonPoint(latLng.latitude, latLng.longitude), distance, true
            );
            poiSearch!!.searchPOIAsyn()

        }
    }
}
