/*
 * Passes WeChat login and pay results to Flutter as events on the wechat_flutter_stream event
 * channel. Attaching to an engine makes this object both the channel's stream handler and the
 * shared WeChatManager's callback. Detaching clears both, so results reach Dart only between the
 * two. Each result becomes one map that is sent to the sink stored by onListen.
 */
package plugins;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import wechat.WeChatManager;

/**
 * 微信登录、支付结果插件
 */
public class WeChatPlugin implements FlutterPlugin, EventChannel.StreamHandler, WeChatManager.Callback {
    private String eventChannelName = "wechat_flutter_stream"; //原生信息传回flutter
    EventChannel eventChannel;
    private EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), eventChannelName);
        eventChannel.setStreamHandler(this);
        // Replaces any callback the shared manager held, so the plugin attached most recently is
        // the one that hears results.
        WeChatManager.Companion.getInstance().setCallback(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        eventChannel.setStreamHandler(null);
        WeChatManager.Companion.getInstance().setCallback(null);
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink sink) {
        eventSink = sink;
    }

    @Override
    public void onCancel(Object o) {

    }

    /**
     * State is 1 for success and 2 for failure, and empty strings fill the fields a result lacks;
     * an event sent before any onListen is dropped.
     */
    private void sendEventData(String type, int state, String msg, String result) {
        if (eventSink != null) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("type", type);
            resultMap.put("state", state);
            resultMap.put("msg", msg);
            resultMap.put("result", result);
            eventSink.success(resultMap);
        }
    }

    @Override
    public void onLoginSuccess(String code) {
        sendEventData("login", 1, "", code);
    }

    @Override
    public void onLoginFailed(String msg) {
        sendEventData("login", 2, msg, "");
    }

    @Override
    public void onPaySuccess() {
        sendEventData("pay", 1, "", "");
    }

    @Override
    public void onPayFailed(String msg) {
        sendEventData("pay", 2, msg, "");
    }
}
