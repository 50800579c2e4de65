/*
 * Builds a plugin binding over the Robolectric application and checks that the handler's
 * assetResolver opens both a plain asset name and a name qualified with ?package=, returning their
 * text.
 */
package calratro

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlutterAssetStreamHandlerTest {
    @Test
    fun resolvesAssetsByNameAndByPackage() {
        val app = RuntimeEnvironment.getApplication()
        val binding = FlutterPlugin.FlutterPluginBinding(app, BinaryMessenger(), PlatformViewRegistry())
        val handler = FlutterAssetStreamHandler(binding.flutterAssets, app)

        // copyOf cuts or pads the bytes read to the descriptor's declared length before they are
        // decoded.
        fun read(url: String) = handler.assetResolver(url).use { fd ->
            fd.createInputStream().readBytes().copyOf(fd.length.toInt()).decodeToString()
        }

        assertEquals("plain", read("a.txt"))
        assertEquals("packaged", read("b.txt?package=pkg"))
    }
}
