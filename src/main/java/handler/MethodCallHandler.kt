package handler

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * A handler for part of a channel's methods: getRequiredKeys names the methods it answers.
 */
interface MethodCallHandler {
    fun onMethodCall(call: MethodCall, result: MethodChannel.Result)

    /**
     * Returns the method names this handler is meant to receive in onMethodCall.
     */
    fun getRequiredKeys(): Array<String>
}
