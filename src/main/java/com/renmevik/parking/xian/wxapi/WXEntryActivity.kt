/*
 * Receives WeChat OpenSDK login callbacks: onCreate builds the IWXAPI and hands it the launching
 * intent, onNewIntent stores each later intent and hands it over again, and the SDK then calls
 * onResp or onReq on this handler. onResp forwards SendAuth results to the callback held by
 * WeChatManager and closes the activity.
 */
package com.renmevik.parking.xian.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import wechat.WeChatManager

class WXEntryActivity : Activity(), IWXAPIEventHandler {


    private val TAG = "WXEntryActivity"

    /**
     * Assigned in onCreate; onNewIntent assumes onCreate has already run.
     */
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        api.handleIntent(intent, this)
        Log.e(TAG, "onCreate: dddddddddddddddddddddddddddddddddddddddd")

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(intent)
        api.handleIntent(intent, this)
        Log.e(TAG, "onNewIntent: ")
    }

    override fun onResp(resp: BaseResp?) {
        Log.e(
            TAG,
            "onResp: kkkkkkkkkkkkkkkkkkkkkkkk" + resp?.type + "==========" + resp?.errStr + "===" + resp?.openId + "=======" + resp?.errCode
        )
        // A null resp throws NullPointerException before any callback; error codes not listed
        // below get no callback.
        when (resp!!.errCode) {
            BaseResp.ErrCode.ERR_OK -> run {
                if (resp is SendAuth.Resp) {
                    val code = resp.code
                    // Prints the code itself only when it is null or empty; otherwise prints ***.
                    Log.e(TAG, "onResp:code==== " + (if (code.isNullOrEmpty()) code else "***"))
                    WeChatManager.getInstance().getCallback()?.onLoginSuccess(code)

                } else {
                    finish()
                }
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> run {
                WeChatManager.getInstance().getCallback()?.onLoginFailed("授权被拒绝")
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> run {
                WeChatManager.getInstance().getCallback()?.onLoginFailed("授权被取消")
            }
        }
        finish()
    }

    override fun onReq(req: BaseReq?) {
        Log.e(TAG, "onReq: ttttttttttttttttttttttttt")
    }
}
