package app.parking.ui

import android.graphics.BitmapFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng

/**
 * Converters for values that arrive from Flutter's standard codec.
 */
object BitmapDescriptorUtils {
    /**
     * Flutter sends the image as PNG bytes (a Uint8List); anything else throws.
     */
    fun toBitmapDescriptor(value: Any?): BitmapDescriptor {
        val bytes = value as ByteArray
        // Bytes that are not a decodable image give a null bitmap from decodeByteArray.
        return BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }

    /**
     * Expects [lat, lng] as Doubles; anything else throws.
     */
    fun toLatLng(value: Any?): LatLng {
        val list = value as List<*>
        // A Dart int arrives as Integer, so [30, 120] fails the cast where [30.0, 120.0] works. A
        // list shorter than two entries throws.
        return LatLng(list[0] as Double, list[1] as Double)
    }
}
