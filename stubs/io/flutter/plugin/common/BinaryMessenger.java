// Stand-in for the Flutter engine's messenger (the engine is a host that no registry serves).
// It routes each channel name to the handler set on it, inside this process; whoever plays the
// Dart side calls invokeMethod, listen and setDartHandler.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BinaryMessenger {
    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    /** Dart calls a method on a channel; a channel with no handler answers notImplemented. */
    public void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /** Dart listens on an event channel: its stream handler gets the sink. */
    public void listen(String channel, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            // The listen arguments are always null here; Flutter passes the ones Dart gave.
            handler.onListen(null, sink);
        }
    }

    public Set<String> getStreamChannels() {
        return streamHandlers.keySet();
    }

    /** Dart's handler for the calls that the native side makes on a channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }
}
