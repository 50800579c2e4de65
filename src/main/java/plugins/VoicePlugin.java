/*
 * Bridges a speech recognizer to Flutter. setApiKey checks three credentials, creates an
 * EventDispatcher on the attached activity and registers this plugin as its listener. voiceShow
 * starts recognition with default params, and the recognizer's callbacks arrive in onEvent.
 * onEvent maps each callback to a state-coded map on voice_flutter_stream: 1 ready, 2 partial, 3
 * final text, 4 finished without text, 5 exit. voiceClose stops recognition and sends state 0, and
 * destroy cancels and unregisters. setApiKey has to run before voiceShow, voiceClose or destroy,
 * because asrClient is set only there. Flutter has to be listening first, because events go
 * straight to the stored sink.
 */
package plugins;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import autocheck.AutoCheck;
import asrconfig.AsrParams;
import app.speech.EventListener;
import events.EventManager;
import app.speech.EventDispatcher;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音识别插件
 */
public class VoicePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler, ActivityAware, EventListener {
    private String methodChannelName = "voice_flutter";  //调用原生方法
    private String eventChannelName = "voice_flutter_stream"; //原生信息传回flutter
    private MethodChannel methodChannel;    //调用原生
    EventChannel eventChannel;         //发送数据
    /**
     * Static. Set by onListen and used without a null check by voiceClose and onEvent, so a
     * listener must exist before either runs.
     */
    private static EventChannel.EventSink eventSink;
    /**
     * A single map is reused for every outgoing event. Each branch clears it and refills
     * pluginKey, state, msg and result.
     */
    private Map<String, Object> resultMap = new HashMap<>();
    /**
     * Read by setApiKey, startRecognition and release to decide whether to add decoder=2 and
     * whether to load or unload the kws model.
     */
    protected boolean decoderEnabled = false; // 本地解码模式开关，开启时设置decoder=2并加载/卸载kws模型
    private boolean timestampEnabled = true; // 输出日志带时间戳
    /**
     * Replaced by every voiceShow, voiceClose and destroy call, and copied into every event map.
     */
    private String pluginKey = "";
    private Activity activity;

    public VoicePlugin() {
    }


    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        Log.e("TAG", "onAttachedToEngine: ========================");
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
        String AppID = "";
        String AppKey = "";
        String SecretKey = "";
        if (call.method.equals("setApiKey")) {
            //设置key信息
            AppID = call.argument("androidAppId");
            AppKey = call.argument("androidApiKey");
            SecretKey = call.argument("androidSecretKey");
            Log.e("TAG", "onMethodCall: ==========================" + AppID);
            // All three arguments must be present, because a missing one is null and isEmpty would
            // throw. If any value is empty, the reply is "no". Before a new dispatcher is built,
            // this listener is unregistered from the old one, so it stays registered only on the
            // newest one.
            if (!AppID.isEmpty() && !AppKey.isEmpty() && !SecretKey.isEmpty()) {
                if (asrClient != null) {
                    asrClient.unregisterListener(this);
                }
                asrClient = new EventDispatcher(activity);
                // 注册监听器
                asrClient.registerListener(this);
                if (decoderEnabled) {
                    // 加载本地kws模型
                    loadKwsModel();
                }
                result.success("yes");
            } else {
                result.success("no");
            }

        } else if (call.method.equals("voiceShow")) {
            //收到start()调用，开始语音识别
            pluginKey = call.argument("pluginKey");
            Log.e("TAG", "onMethodCall: =============start()=============");
            startRecognition();
            result.success(null);
        } else if (call.method.equals("voiceClose")) {
            pluginKey = call.argument("pluginKey");
            Log.e("TAG", "onMethodCall: =============stop()=============");
            // After the stop request, state 0 is sent from here straight away, separate from
            // anything onEvent sends.
            stopRecognition();
            resultMap.clear();
            resultMap.put("pluginKey", pluginKey);
            resultMap.put("state", 0);
            resultMap.put("msg", "");
            resultMap.put("result", "");
            eventSink.success(resultMap);
            result.success(null);
        } else if (call.method.equals("destroy")) {
            //销毁
            pluginKey = call.argument("pluginKey");
            Log.e("TAG", "onMethodCall: =============onDestroy()=============");
            // release needs asrClient from an earlier setApiKey call.
            release();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * 识别控制
     */
    private EventManager asrClient;

    /**
     * ASR 开始录音识别
     */

    private void startRecognition() {
        // 设置识别参数
        Map<String, Object> params = AsrParams.defaultParams();
        // Local decoder mode adds decoder=2, the same value loadKwsModel sends when it loads the
        // kws model.
        if (decoderEnabled) {
            params.put("decoder", 2);
        }
        params.put("accept-audio-volume", false);
        // Reset for each session so that asr.finish can tell whether this session produced any
        // partial text.
        lastResult = "";

        // AutoCheck receives the same params. Its handler only logs the check message when a
        // message with code 100 arrives, and it holds the AutoCheck object's lock while reading
        // it.
        new AutoCheck(activity.getApplicationContext(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.getMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }
        }, decoderEnabled).start(params);
        // The params map is turned into JSON and sent with asr.start, with no audio buffer.
        String json = new JSONObject(params).toString();
        asrClient.send("asr.start", json, null, 0, 0);
        logWithTimestamp("输入参数：" + json);
    }

    /**
     * ASR 停止录音识别
     */
    private void stopRecognition() {
        // Only sends asr.stop. The state 0 event is sent by the voiceClose branch.
        logWithTimestamp("停止识别：ASR_STOP");
        asrClient.send("asr.stop", null, null, 0, 0);
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink sink) {
        eventSink = sink;
    }


    @Override
    public void onCancel(Object o) {

    }

    /**
     * 此处为EventListener的回调方法，返回了识别的回调信息
     */
    String lastResult = "";

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        try {
            switch (name) {
                case "asr.ready":
                    resultMap.clear();
                    resultMap.put("pluginKey", pluginKey);
                    resultMap.put("state", 1);
                    resultMap.put("msg", "请讲话");
                    resultMap.put("result", "");
                    eventSink.success(resultMap);
                    break;
                case "asr.partial":
                    // A partial with no params sends state 2 with the listening message and leaves
                    // lastResult unchanged.
                    if (null == params || params.isEmpty()) {
                        resultMap.clear();
                        resultMap.put("pluginKey", pluginKey);
                        resultMap.put("state", 2);
                        resultMap.put("msg", "聆听中");
                        resultMap.put("result", "");
                        eventSink.success(resultMap);
                    } else {
                        // Otherwise best_result is read from the params JSON and saved as
                        // lastResult. For example, {"best_result":"hello"} sends state 2 with
                        // result hello.
                        JSONObject jsonObject = new JSONObject(params);
                        lastResult = jsonObject.getString("best_result");
                        resultMap.clear();
                        resultMap.put("pluginKey", pluginKey);
                        resultMap.put("state", 2);
                        resultMap.put("msg", "");
                        resultMap.put("result", jsonObject.getString("best_result"));
                        eventSink.success(resultMap);
                        Log.e("TAG", "onEvent: result   ======" + lastResult + "best_result==" + jsonObject.getString("best_result"));
                    }
                    break;
                case "asr.finish":
                    resultMap.clear();
                    // An empty lastResult means no partial text arrived since startRecognition, so
                    // state 4 is sent with an empty result. Otherwise state 3 carries the last
                    // partial text as the final result.
                    if (lastResult.isEmpty()) {
                        resultMap.put("pluginKey", pluginKey);
                        resultMap.put("state", 4);
                        resultMap.put("msg", "");
                        resultMap.put("result", "");
                        eventSink.success(resultMap);
                    } else {
                        resultMap.put("pluginKey", pluginKey);
                        resultMap.put("state", 3);
                        resultMap.put("msg", "");
                        resultMap.put("result", lastResult);
                        eventSink.success(resultMap);
                    }
                    break;
                case "asr.exit":
                    resultMap.clear();
                    resultMap.put("pluginKey", pluginKey);
                    resultMap.put("state", 5);
                    resultMap.put("msg", "");
                    // Exit also carries lastResult, which stays set until the next
                    // startRecognition.
                    resultMap.put("result", lastResult);
                    eventSink.success(resultMap);
                    break;
                case "asr.error":
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载语音唤醒模型
     */
    private void loadKwsModel() {
        // 加载唤醒资源使用asr.kws.load事件，并需要传JSON参数
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("decoder", 2);
        // 唤醒词语法文件
        params.put("grammar", "assets://baidu_speech_grammar.bsg");
        String json = new JSONObject(params).toString();
        // Called from setApiKey right after the dispatcher is created, and only when
        // decoderEnabled is set.
        asrClient.send("asr.kws.load", json, null, 0, 0);
    }

    /**
     * 卸载语音唤醒模型
     */
    private void unloadKwsModel() {
        // The counterpart of loadKwsModel, called from release in the same mode.
        asrClient.send("asr.kws.unload", null, null, 0, 0);
    }

    /**
     * 销毁
     */
    protected void release() {
        // 参数值为空
        asrClient.send("asr.cancel", "{}", null, 0, 0);
        // asr.cancel is sent before the model is unloaded and the listener removed, so this
        // listener is still registered when the cancel goes out.
        if (decoderEnabled) { // 记得卸载离线识别模型
            unloadKwsModel();
        }
        // After this, onEvent gets nothing from this dispatcher until setApiKey registers the
        // listener again.
        asrClient.unregisterListener(this);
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

    /**
     * 时间日志打印
     */
    private void logWithTimestamp(String logStr) {
        // For example, with timestamps on, "input" is logged at info level under the class name as
        // "input  ;time=" followed by the current millis and a newline.
        if (timestampEnabled) {
            logStr += "  ;time=" + System.currentTimeMillis();
        }
        logStr += "\n";
        Log.i(this.getClass().getName(), logStr);
    }
}
