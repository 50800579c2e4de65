// Stand-in for the Flutter engine's method call: a method name and its decoded arguments.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key when the arguments are a map; null when there are none. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Unlike Flutter, JSONObject arguments throw here.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
