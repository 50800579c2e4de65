// Stand-in for the Flutter engine's method channel, carried by the in-process BinaryMessenger.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.methodHandlers.remove(name);
        } else {
            messenger.methodHandlers.put(name, handler);
        }
    }

    /** Calls Dart; dropped when Dart set no handler on this channel. */
    public void invokeMethod(String method, Object arguments) {
        MethodCallHandler dart = messenger.dartHandlers.get(name);
        if (dart != null) {
            // Flutter delivers the call to Dart asynchronously; this stub runs Dart's handler at
            // once, on the calling thread, and discards its reply.
            dart.onMethodCall(new MethodCall(method, arguments), new Result() {
                public void success(Object result) {
                }

                public void error(String errorCode, String errorMessage, Object errorDetails) {
                }

                public void notImplemented() {
                }
            });
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
