/*
 * Lets Dart embed AMap maps as platform views. On attach, the plugin registers a factory, and the
 * factory builds one view per embedded widget from its creation params. Each view owns a texture
 * map and a method channel named after its view id. A call on that channel goes to the first
 * handler whose keys contain the method. The marker manager is the only handler added.
 */
package amap.marker

import android.content.Context
import android.view.View
import com.amap.api.maps.TextureMapView
import handler.MethodCallHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * Registers the map platform view that Dart embeds as "com.amap.flutter.map".
 */
class MapViewPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPluginBinding) {
        binding.platformViewRegistry.registerViewFactory(
            "com.amap.flutter.map",
            MapViewFactory(binding.binaryMessenger)
        )
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }
}

private class MapViewFactory(private val messenger: BinaryMessenger) : PlatformViewFactory() {
    /**
     * Only the key and value types go unchecked; args that is neither null nor a Map still throws
     * ClassCastException here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView =
        AMapPlatformView(context, messenger, viewId, args as Map<String, Any>?)
}

/**
 * One map with its own channel "amap_flutter_map_<viewId>"; each call goes to the handler whose
 * keys hold the method, and calls no handler holds are dropped.
 */
private class AMapPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    params: Map<String, Any>?
) : PlatformView {
    private val mapView = TextureMapView(context)
    private val handlers = mutableListOf<MethodCallHandler>()

    init {
        // With no saved state passed in, each view starts with a fresh map.
        mapView.onCreate(null)
        val methodChannel = MethodChannel(messenger, "amap_flutter_map_$viewId")
        val markerManager = AMapMarkerManager(methodChannel, context, mapView.map)
        // Without a markerManager entry, setClusterConfig is not called.
        params?.get("markerManager")?.let(markerManager::setClusterConfig)
        handlers.add(markerManager)
        methodChannel.setMethodCallHandler { call, result ->
            handlers.firstOrNull { call.method in it.getRequiredKeys() }?.onMethodCall(call, result)
        }
    }

    override fun getView(): View = mapView

    override fun dispose() {
        // The only lifecycle call forwarded after construction; the view is not reused after
        // dispose.
        mapView.onDestroy()
    }
}
