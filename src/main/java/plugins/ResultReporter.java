/*
 * Forwards two broadcast actions, one open and one close, to Flutter as map events on the
 * native_flutter_stream channel, tagged with the key from the most recent nativeShow call. The
 * receiver exists only while an activity is attached: it is registered in onAttachedToActivity and
 * unregistered on detach. The key and the event sink are static, so the inner receiver and other
 * classes reach them through static calls without holding an instance. Flutter has to listen on
 * the stream before a broadcast arrives, or the event is dropped. It should also call nativeShow
 * first, so that events carry its key.
 */
package plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 广播 插件(可按需修改)
 */
public class ResultReporter implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware {
    /**
     * Shared by every instance and by ActionReceiver. It is replaced on each nativeShow call and
     * written into each map that sendEventData sends.
     */
    private static String currentPluginKey = "";
    private String methodChannelName = "native_flutter";  //调用原生方法
    private String eventChannelName = "native_flutter_stream";
    private MethodChannel methodChannel;    //调用原生
    EventChannel eventChannel;         //发送数据

    private Activity activity;
    private ActionReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Static so that sendEventData can reach the Flutter listener without an instance. It is null
     * until onListen runs.
     */
    private static EventChannel.EventSink eventSink;

    /**
     * Writes the current key into the caller's map before sending, replacing any pluginKey entry
     * already there, so the map passed in must be mutable. When no listener has attached, nothing
     * is sent and the map is left untouched.
     */
    public static void sendEventData(Map<String, Object> data) {
        if (eventSink != null) {
            data.put("pluginKey", currentPluginKey);
            Log.e("TAG", "sendEventData: " + data.toString());
            eventSink.success(data);
        }
    }

    /**
     * Both channels are bound to the engine's messenger here, so method calls and stream listening
     * only work after the engine attaches this plugin.
     */
    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        //为MethodChannel设置MethodCallHandler。
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), methodChannelName);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), eventChannelName);
        eventChannel.setStreamHandler(this);
    }

    /**
     * Only nativeShow is handled: it stores the pluginKey argument for later events and replies
     * with null. Any other method name gets notImplemented.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("nativeShow")) {
            //保存pluginKey
            currentPluginKey = call.argument("pluginKey");
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Unhooks both handlers so that the channels stop dispatching to this instance, then ends the
     * Flutter stream if a listener was stored.
     */
    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        if (eventSink != null) {
            eventSink.endOfStream();
        }
    }

    /**
     * Read by ActionReceiver when it builds each event map.
     */
    static String getPluginKey() {
        return currentPluginKey;
    }

    /**
     * Builds a fresh receiver and filter on every attach, including a reattach after a
     * configuration change, and registers them on the newly attached activity.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();

        receiver = new ActionReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.guoyi.soft.open.MY_ACTION");
        intentFilter.addAction("com.guoyi.soft.close.MY_ACTION");
        // On O and later the flags overload is called with RECEIVER_EXPORTED, which lets
        // broadcasts from other apps reach the receiver. Older devices use the two-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }

    }

    /**
     * A configuration change is handled as a full detach followed by a full attach. The receiver
     * is unregistered here and a new one is registered on the recreated activity.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {
        // The null check covers a detach that comes before any attach, when no receiver has been
        // created yet.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * Stores the sink in the static field, so the most recent listener across all instances
     * receives the events.
     */
    @Override
    public void onListen(Object o, EventChannel.EventSink sink) {
        eventSink = sink;
    }

    @Override
    public void onCancel(Object o) {

    }

    /**
     * Maps the open action to state 1 and the close action to state 2, each with empty msg and
     * result fields. Any other action is ignored.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if ("com.guoyi.soft.open.MY_ACTION".equals(action)) {
                Map<String, Object> resultMap = new HashMap<>();
                // sendEventData writes this same key again before sending.
                resultMap.put("pluginKey", ResultReporter.getPluginKey());
                resultMap.put("state", 1);
                resultMap.put("msg", "");
                resultMap.put("result", "");
                ResultReporter.sendEventData(resultMap);
            } else if ("com.guoyi.soft.close.MY_ACTION".equals(action)) {
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("pluginKey", ResultReporter.getPluginKey());
                resultMap.put("state", 2);
                resultMap.put("msg", "");
                resultMap.put("result", "");
                ResultReporter.sendEventData(resultMap);
            }
        }
    }

}
