/*
 * Checks that responses the WeChat SDK delivers to the app's entry screens become events on the
 * "wechat_flutter_stream" channel. The constructor starts MainActivity and collects every event
 * sent on that stream. Each check calls respond, which sends a response through the SDK, launches
 * the screen from the intent Robolectric recorded, requires the screen to finish, and then takes
 * the single event. Login responses go to WXEntryActivity and pay responses go to
 * WXPayEntryActivity. Responses of the wrong type, and unhandled error codes, must produce no
 * event.
 */
package com.renmevik.parking.xian.wxapi

import android.app.Activity
import android.os.Bundle
import com.renmevik.parking.xian.MainActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI.Token
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /**
     * Shared by every respond call in a test. Because respond empties it each time, each response
     * may add at most one event.
     */
    private val events = mutableListOf<Map<*, *>>()

    init {
        // Listening on the engine's executor stands in for a Dart subscriber. Events only land in
        // the list once this sink is attached.
        Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine.dartExecutor
            .listen("wechat_flutter_stream", object : EventChannel.EventSink {
                override fun success(event: Any?) { events.add(event as Map<*, *>) }
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
                override fun endOfStream() {}
            })
    }

    /** WeChat sends the response to the screen through its SDK; returns the one event Dart hears, if any. */
    private fun respond(screen: Class<out Activity>, resp: BaseResp, errCode: Int): Map<*, *>? {
        // The error code must be set before toBundle runs, so that it is written into the bundle
        // with the other response fields.
        resp.errCode = errCode
        val app = RuntimeEnvironment.getApplication()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = screen.name
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            // The response is serialized into the bundle first, and then the SDK token key is
            // added beside its fields.
            bundle = Bundle().also { resp.toBundle(it) }.apply { putString(Token.WX_TOKEN_KEY, Token.WX_TOKEN_VALUE_MSG) }
        })
        // The SDK starts the screen through the application. Robolectric only records that intent,
        // so the test builds the activity from it and runs it through setup.
        val activity = Robolectric.buildActivity(screen, shadowOf(app).nextStartedActivity).setup().get()
        // The screen has to finish itself once it has handled the response.
        assertTrue(activity.isFinishing)
        // Returns null when nothing was sent. If one response produced two events, the list would
        // not be empty after the removal and the assertion would fail.
        return events.removeLastOrNull().also { assertEquals(emptyList<Map<*, *>>(), events) }
    }

    /**
     * The code stays null unless one is given, as in the failure responses below.
     */
    private fun auth(code: String? = null) = SendAuth.Resp().apply { this.code = code }

    /**
     * Expected maps always carry all four keys, with msg and result defaulting to "".
     */
    private fun event(type: String, state: Int, msg: String = "", result: String = "") =
        mapOf("type" to type, "state" to state, "msg" to msg, "result" to result)

    @Test
    fun loginResultsReachDart() {
        val screen = WXEntryActivity::class.java
        // Success gives state 1 with the auth code as the result. Denial and cancel give state 2
        // with a message and an empty result.
        assertEquals(event("login", 1, result = "081aBcDe2gHiJk0"), respond(screen, auth("081aBcDe2gHiJk0"), ErrCode.ERR_OK))
        assertEquals(event("login", 2, "授权被拒绝"), respond(screen, auth(), ErrCode.ERR_AUTH_DENIED))
        assertEquals(event("login", 2, "授权被取消"), respond(screen, auth(), ErrCode.ERR_USER_CANCEL))
        // A communication error on login, and a non-auth response, both produce no event.
        assertEquals(null, respond(screen, auth(), ErrCode.ERR_COMM))
        assertEquals(null, respond(screen, SendMessageToWX.Resp(), ErrCode.ERR_OK))
    }

    @Test
    fun payResultsReachDart() {
        val screen = WXPayEntryActivity::class.java
        // For pay, ERR_COMM does produce a state-2 event, unlike login. Success carries empty msg
        // and result.
        assertEquals(event("pay", 1), respond(screen, PayResp(), ErrCode.ERR_OK))
        assertEquals(event("pay", 2, "支付取消"), respond(screen, PayResp(), ErrCode.ERR_USER_CANCEL))
        assertEquals(event("pay", 2, "支付失败"), respond(screen, PayResp(), ErrCode.ERR_COMM))
        assertEquals(null, respond(screen, SendMessageToWX.Resp(), ErrCode.ERR_OK))
    }
}
