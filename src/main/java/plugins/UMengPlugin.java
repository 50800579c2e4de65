/*
 * Exposes the single method uMengPreInit on u_meng_custom_flutter, which initializes UMConfigure
 * with an app key and channel supplied by Flutter and replies with a result map. Initialization
 * takes the application from the activity stored in onAttachedToActivity, so an activity must be
 * attached before Flutter calls this method. An event channel is registered next to the method
 * channel, and its sink is stored when Flutter listens.
 */
package plugins;

import android.app.Activity;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟预初始化插件
 */
public class UMengPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware {
    private String methodChannelName = "u_meng_custom_flutter";  //调用原生方法
    private String eventChannelName = "u_meng_custom_flutter_stream";
    private MethodChannel methodChannel;    //调用原生
    EventChannel eventChannel;         //发送数据
    private static EventChannel.EventSink eventSink;
    private Activity activity;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        //为MethodChannel设置MethodCallHandler。
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), methodChannelName);
        methodChannel.setMethodCallHandler(this);
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), eventChannelName);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("uMengPreInit")) {
            //友盟预初始化
            String androidAppKey = call.argument("androidAppKey");
            String channel = call.argument("channel");
            Log.e("UMengTAG=====>", "androidAppId:" + androidAppKey);
            UMConfigure.setLogEnabled(true);
            // activity.getApplication() needs the activity set by onAttachedToActivity. The key
            // and channel are passed exactly as Flutter sent them.
            UMConfigure.init(activity.getApplication(), androidAppKey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("state", 1);
            resultMap.put("msg", "友盟预初始化成功");
            result.success(resultMap);
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {

    }

    @Override
    public void onDetachedFromActivity() {

    }

    @Override
    public void onListen(Object o, EventChannel.EventSink sink) {
        Log.e("TAG", "onListen: 000000000000000000000");
        eventSink = sink;
    }

    @Override
    public void onCancel(Object o) {
        Log.e("TAG", "onCancel: 000000000000000000000");
    }
}
