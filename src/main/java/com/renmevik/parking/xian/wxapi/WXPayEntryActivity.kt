/*
 * Receives WeChat OpenSDK payment results: onCreate creates the IWXAPI and passes it the launching
 * intent, and onNewIntent stores and passes each later intent. The SDK answers through onResp,
 * which maps pay result codes to the WeChatManager callback and then finishes the activity; onReq
 * only logs.
 */
package com.renmevik.parking.xian.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import wechat.WeChatManager

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private val TAG = "WXPayEntryActivity"
    /**
     * lateinit, assigned in onCreate, so onNewIntent depends on onCreate running first.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
        Log.e(TAG, "onCreate: 3333333333333333333333333333333")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent runs before handleIntent so getIntent matches the intent being handled.
        setIntent(intent)
        api.handleIntent(intent, this)
        Log.e(TAG, "onNewIntent: 111111111111111111111111111111111")

    }

    override fun onResp(resp: BaseResp?) {
        Log.e(
            TAG,
            "onResp: ========+" + resp?.type + "==========" + resp?.errStr + "===" + resp?.openId + "=======" + resp?.errCode
        )
        if (resp != null) {
            // Only pay responses reach the pay callbacks; any other type, or null, just finishes.
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // Only OK, user cancel and ERR_COMM reach the callback; any other code gets no
                // callback.
                when (resp.errCode) {
                    // When getCallback returns null the safe call skips notification.
                    BaseResp.ErrCode.ERR_OK -> run {
                        //                    支付成功
                        WeChatManager.getInstance().getCallback()?.onPaySuccess()

                    }
                    BaseResp.ErrCode.ERR_USER_CANCEL -> run {
                        WeChatManager.getInstance().getCallback()?.onPayFailed("支付取消")
                    }
                    BaseResp.ErrCode.ERR_COMM -> run {
                        WeChatManager.getInstance().getCallback()?.onPayFailed("支付失败")
                    }
                }
            }
        }

        // Runs for every response, including null and non-pay ones, so the activity closes after
        // each onResp.
        finish()

    }
    override fun onReq(req: BaseReq?) {
        Log.e(TAG, "onReq: 000000000000000000000000")

    }


}
