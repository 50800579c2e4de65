package wechat

/**
 * The one shared manager through which the WeChat screens hand their login and pay results to the
 * callback the app set.
 */
class WeChatManager private constructor() {
    /**
     * Only one callback is held at a time; setting a new one replaces the old, and null clears it.
     */
    private var currentCallback: Callback? = null

    fun setCallback(callback: Callback?) {
        currentCallback = callback
    }

    fun getCallback(): Callback? = currentCallback

    interface Callback {
        fun onLoginSuccess(code: String?)

        fun onLoginFailed(msg: String)

        fun onPaySuccess()

        fun onPayFailed(msg: String)
    }

    companion object {
        /**
         * Built once when the companion loads, and the private constructor keeps it the only
         * instance.
         */
        private val shared = WeChatManager()

        fun getInstance(): WeChatManager = shared
    }
}
