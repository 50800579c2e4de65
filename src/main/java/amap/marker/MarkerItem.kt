/*
 * One marker's data as sent over the channel. obj is matched against marker snippets to find the
 * on-screen marker, type 2 suppresses the status card, and clickable picks the simple card as
 * cluster icon.
 */
package amap.marker

import app.parking.ui.BitmapDescriptorUtils
import com.amap.api.maps.model.BitmapDescriptor

data class MarkerItem(
    val id: String,
    val lat: String,
    val lng: String,
    val markType: Int,
    val type: Int,
    val content: String,
    val icon: BitmapDescriptor,
    val choiceIcon: BitmapDescriptor,
    val clickable: Boolean,
    val obj: String
) {
    companion object {

        /**
         * toString turns a missing id, lat, lng, content or obj into the text "null". The casts
         * for markType, type and clickable throw when a key is missing or holds another type.
         */
        fun fromMap(param: Map<String, Any>): MarkerItem {
            val id = param["id"].toString()
            val lat = param["lat"].toString()
            val lng = param["lng"].toString()
            val markType = param["markType"] as Int
            val type = param["type"] as Int
            val content = param["content"].toString()
            val icon = BitmapDescriptorUtils.toBitmapDescriptor(param["icon"])
            val choiceIcon = BitmapDescriptorUtils.toBitmapDescriptor(param["choiceIcon"])
            val clickable = param["clickable"] as Boolean
            val obj = param["obj"].toString()
            return MarkerItem(
                id,
                lat,
                lng,
                markType,
                type,
                content,
                icon,
                choiceIcon,
                clickable,
                obj
            )
        }
    }
}
