/*
 * Turns latitude and longitude strings into a LatLng, or returns null unless both are positive
 * decimals containing a dot.
 */
package amap.marker

import android.graphics.Color
import com.amap.api.maps.model.LatLng

@Suppress("SpellCheckingInspection")
object CoordinateParser {

    fun parseLatLng(lat: String, lng: String): LatLng? {
        // For example "39.9", "39." and "0.5" match, while "-33.8", "40" and "0.0" do not.
        val regex = "[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*"
        return if (lat.matches(regex.toRegex()) && lng.matches(regex.toRegex())) {
            LatLng(lat.toDouble(), lng.toDouble())
        } else {
            null
        }
    }

    private val fillColor = Color.argb(60, 3, 145, 255)
    private val strokeColor = Color.argb(30, 0, 0, 100)
}
