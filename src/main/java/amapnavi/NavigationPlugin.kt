/*
 * Opens a native navigation screen when Flutter asks for one. Dart calls "startNavigation" on the
 * method channel with a map of two points. The points become LatLng values, and AMapNaviActivity
 * launches between them. The current activity comes from the ActivityAware callbacks, so a launch
 * only works while an activity is attached. The event channel only keeps the sink it is given.
 */
package amapnavi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import app.parking.ui.BitmapDescriptorUtils
import com.renmevik.tingche.common_map_amap.ui.AMapNaviActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class NavigationPlugin : FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler, ActivityAware {

    @SuppressLint("StaticFieldLeak")
    private var applicationContext: Context? = null

    @SuppressLint("StaticFieldLeak")
    private var activity: Activity? = null

    private var eventSink: EventChannel.EventSink? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        // If the plugin attaches to more than one engine, the first application context is kept.
        applicationContext =
            applicationContext ?: flutterPluginBinding.applicationContext
        // These channel names must match the ones used on the Dart side.
        MethodChannel(flutterPluginBinding.binaryMessenger, "amap_flutter_navi")
            .setMethodCallHandler(this)
        EventChannel(flutterPluginBinding.binaryMessenger, "amap_flutter_navi_stream")
            .setStreamHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "startNavigation") {
            // Arguments must be a map holding "sNode" and "eNode". Null arguments launch nothing.
            launchNavigation(call.arguments as Map<String, Any>?)
            // This replies at once, without waiting for navigation to end, and it also replies
            // success when the arguments are null.
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    private fun launchNavigation(args: Map<String, Any>?) {
        args?.let {
            // The "sNode" and "eNode" values may have any shape that
            // BitmapDescriptorUtils.toLatLng accepts.
            val sNode = BitmapDescriptorUtils.toLatLng(it["sNode"])
            val eNode = BitmapDescriptorUtils.toLatLng(it["eNode"])
            // Needs an attached activity; otherwise this throws a NullPointerException.
            AMapNaviActivity.launch(activity!!, sNode, eNode)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // The sink is stored when Dart starts listening, and onCancel does not clear it.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The activity is set on attach and reattach and cleared on every detach, so a call made
        // between a config-change detach and the reattach finds it null.
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    companion object
}
