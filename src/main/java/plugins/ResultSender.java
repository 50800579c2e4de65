/*
 * Opens one of two native scan screens when Flutter calls scanShow on scan_flutter, and lets other
 * code push any object back to Flutter on scan_flutter_stream through the static sendEventData.
 * The activity stored in onAttachedToActivity serves as the context and launcher for the Intent,
 * so an activity must be attached before scanShow. The event sink is static and is set by
 * onListen. Sends made before Flutter listens are dropped.
 */
package plugins;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.common_plugin.QRCodeActivity;
import com.example.common_plugin.QRCodeChargeActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 发送识别数据插件
 */
public class ResultSender implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware {
    private String methodChannelName = "scan_flutter";  //调用原生方法
    private String eventChannelName = "scan_flutter_stream"; //原生信息传回flutter
    private MethodChannel methodChannel;    //调用原生
    EventChannel eventChannel;
    private Activity activity;

    /**
     * Static so that sendEventData works without a plugin instance. It is null until Flutter
     * listens.
     */
    private static EventChannel.EventSink eventSink;

    /**
     * Posts the send to the main looper because a Flutter event sink has to be used on the
     * platform thread; this lets callers run on any thread. The sink is checked when the runnable
     * runs, not when it is posted, and the data is dropped if no listener exists at that moment.
     */
    public static void sendEventData(final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getEventSink() != null) {
                    Log.e("TAG", "sendEventData: 000000000000000000000");
                    getEventSink().success(data);
                }
            }
        });
    }

    @Override
    public void onListen(Object o, final EventChannel.EventSink sink) {
        Log.e("TAG", "onListen: 000000000000000000000");
        eventSink = sink;
    }

    /**
     * Read inside the posted runnable at run time.
     */
    static EventChannel.EventSink getEventSink() {
        return eventSink;
    }

    @Override
    public void onCancel(Object o) {
        Log.e("TAG", "onCancel: 000000000000000000000");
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

    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("scanShow")) {
            String pluginKey = call.argument("pluginKey");
            String albumImage = call.argument("albumImage");
            String backImage = call.argument("backImage");
            Log.e("TAG", "onMethodCall: " + pluginKey);
            // type must be present as an integer because it is unboxed here. A value of 1 opens
            // QRCodeActivity; any other value, for example 2, opens QRCodeChargeActivity.
            int type = call.argument("type");
            if (type == 1) {
                // Both branches pass the same three extras: the key, the album image path under
                // imgPath and the back image path under backPath.
                Intent intent = new Intent(activity, QRCodeActivity.class);
                intent.putExtra("pluginKey", pluginKey);
                intent.putExtra("imgPath", albumImage);
                intent.putExtra("backPath", backImage);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, QRCodeChargeActivity.class);
                intent.putExtra("pluginKey", pluginKey);
                intent.putExtra("imgPath", albumImage);
                intent.putExtra("backPath", backImage);
                activity.startActivity(intent);
            }
            result.success("result");
        } else if (call.method.equals("destroy")) {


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
}
