package com.renmevik.parking.xian

import amap.marker.MapViewPlugin
import amapnavi.NavigationPlugin
import com.amap.api.maps.MapsInitializer
import com.amap.api.navi.NaviSetting
import com.amap.api.services.core.ServiceSettings
import flutter.amap.search.AmapSearchPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import plugins.ResultReporter
import plugins.ResultSender
import plugins.UMengPlugin
import plugins.VoicePlugin
import plugins.WeChatPlugin
import plugins.WebPlugin

/**
 * The app's start: the Flutter host activity, which adds every native plugin to its engine.
 */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // AMap's map, navigation and search classes refuse to work until the privacy notice was
        // shown and agreed to.
        MapsInitializer.updatePrivacyShow(this, true, true)
        // These run before any plugin is added below, so consent is on record before AMap classes
        // are used.
        MapsInitializer.updatePrivacyAgree(this, true)
        NaviSetting.updatePrivacyShow(this, true, true)
        NaviSetting.updatePrivacyAgree(this, true)
        ServiceSettings.updatePrivacyShow(this, true, true)
        ServiceSettings.updatePrivacyAgree(this, true)
        // Each add attaches the plugin immediately, in the order listed. Adding a second instance
        // of a plugin class already added is ignored.
        flutterEngine.plugins.add(NavigationPlugin())
        flutterEngine.plugins.add(AmapSearchPlugin())
        flutterEngine.plugins.add(ResultReporter())
        flutterEngine.plugins.add(ResultSender())
        flutterEngine.plugins.add(UMengPlugin())
        flutterEngine.plugins.add(VoicePlugin())
        flutterEngine.plugins.add(WebPlugin())
        flutterEngine.plugins.add(WeChatPlugin())
        flutterEngine.plugins.add(MapViewPlugin())
    }
}
