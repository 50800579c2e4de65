package com.renmevik.parking.xian.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import wechat.WeChatManager

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    private val calls = mutableListOf<String>()

    init {
        WeChatManager.getInstance().setCallback(object : WeChatManager.Callback {
            override fun onLoginSuccess(code: String?) { calls.add("login $code") }
            override fun onLoginFailed(msg: String) { calls.add("login failed $msg") }
            override fun onPaySuccess() { calls.add("paid") }
            override fun onPayFailed(msg: String) { calls.add("pay failed $msg") }
        })
    }

    /** Opens the screen with the response as WeChat sends it, then hands the response to onResp as the SDK would. */
    private fun <A> respond(screen: Class<A>, resp: BaseResp, errCode: Int): String? where A : Activity, A : IWXAPIEventHandler {
        resp.errCode = errCode
        val extras = Bundle().apply {
            resp.toBundle(this)
            putString(ConstantsAPI.APP_PACKAGE, "com.tencent.mm")
            putString(ConstantsAPI.CONTENT, "weixin://sendresp?appid=YOUR_WECHAT_APP_ID")
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        activity.onResp(resp)
        assertTrue(activity.isFinishing)
        return calls.removeLastOrNull().also { assertEquals(emptyList<String>(), calls) }
    }

    private fun auth(code: String? = null) = SendAuth.Resp().apply { this.code = code }

    @Test
    fun loginResultsReachTheCallback() {
        val screen = WXEntryActivity::class.java
        assertEquals("login c0de", respond(screen, auth("c0de"), ErrCode.ERR_OK))
        assertEquals("login failed 授权被拒绝", respond(screen, auth(), ErrCode.ERR_AUTH_DENIED))
        assertEquals("login failed 授权被取消", respond(screen, auth(), ErrCode.ERR_USER_CANCEL))
        assertEquals(null, respond(screen, auth(), ErrCode.ERR_COMM))
        assertEquals(null, respond(screen, SendMessageToWX.Resp(), ErrCode.ERR_OK))
    }

    @Test
    fun payResultsReachTheCallback() {
        val screen = WXPayEntryActivity::class.java
        assertEquals("paid", respond(screen, PayResp(), ErrCode.ERR_OK))
        assertEquals("pay failed 支付取消", respond(screen, PayResp(), ErrCode.ERR_USER_CANCEL))
        assertEquals("pay failed 支付失败", respond(screen, PayResp(), ErrCode.ERR_COMM))
        assertEquals(null, respond(screen, SendMessageToWX.Resp(), ErrCode.ERR_OK))
    }
}
