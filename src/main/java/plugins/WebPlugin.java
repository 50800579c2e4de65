/*
 * Opens a native web screen on request from Flutter through czb_flutter. czbShow starts
 * WebActivity and urlShow starts WebUrlActivity, each with pluginKey and url extras; destroy
 * replies null. The static sendEvent and closeStream let other code push data to, or end, the
 * czb_flutter_stream stream. The sink is stored on listen and cleared on cancel. The activity is
 * tracked through every lifecycle callback and is null between detach and reattach, so the show
 * calls need an attached activity.
 */
package plugins;

import android.app.Activity;
import android.content.Intent;

import com.example.common_plugin.web.WebActivity;
import com.example.common_plugin.web.WebUrlActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 跳转Web页面插件(可按需修改)
 */
public class WebPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware {

    private String methodChannelName = "czb_flutter";  //调用原生方法
    private String eventChannelName = "czb_flutter_stream";
    private MethodChannel methodChannel;    //调用原生
    EventChannel eventChannel;          //接收数据

    private Activity activity;
    /**
     * Static so that sendEvent and closeStream work from other classes. It is null before onListen
     * and after onCancel, and both calls do nothing then.
     */
    private static EventChannel.EventSink eventSink;

    /**
     * Drops the data when no Flutter listener is stored.
     */
    public static void sendEvent(Object eventData) {
        if (eventSink != null) {
            eventSink.success(eventData);
        }
    }

    /**
     * Ends the stream for the current listener, if there is one. The field keeps the sink until
     * onCancel clears it.
     */
    public static void closeStream() {
        if (eventSink != null) {
            eventSink.endOfStream();
        }
    }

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
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        if (eventSink != null) {
            eventSink.endOfStream();
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("czbShow")) {
            String pluginKey = call.argument("pluginKey");
            String url = call.argument("url");
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("pluginKey", pluginKey);
            intent.putExtra("url", url);
            activity.startActivity(intent);
            result.success("result");
        } else if (call.method.equals("urlShow")) {
            String pluginKey = call.argument("pluginKey");
            String url = call.argument("url");
            Intent intent = new Intent(activity, WebUrlActivity.class);
            intent.putExtra("pluginKey", pluginKey);
            intent.putExtra("url", url);
            activity.startActivity(intent);
            result.success("result");
        } else if (call.method.equals("destroy")) {
            result.success(null);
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
        // activity is cleared during a configuration change and set again on reattach, so a show
        // call that arrives in between has no activity to start from.
        activity = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        activity = activityPluginBinding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink sink) {
        eventSink = sink;
    }

    @Override
    public void onCancel(Object o) {
        eventSink = null;
    }
}
