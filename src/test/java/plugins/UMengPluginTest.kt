/*
 * Checks the "u_meng_custom_flutter" channel. uMengPreInit replies with a state-1 map and stores
 * the app key and channel, which UMUtils reads back from the application. uMengInit answers
 * notImplemented on this channel.
 */
package plugins

import com.renmevik.parking.xian.MainActivity
import com.umeng.commonsdk.utils.UMUtils
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
// UMeng's classes lack the stack map frames the JVM verifier wants; instrumenting adds them.
class UMengPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val replies = mutableListOf<Any?>()

    /**
     * Each reply adds one entry: the success result, the error code, or "not implemented".
     */
    private fun call(method: String, args: Map<String, Any?>) =
        activity.flutterEngine.dartExecutor.invokeMethod("u_meng_custom_flutter", method, args,
            object : MethodChannel.Result {
                override fun success(result: Any?) { replies += result }
                override fun error(code: String?, message: String?, details: Any?) { replies += code }
                override fun notImplemented() { replies += "not implemented" }
            })

    @Test
    fun preInitInitialisesUMengWithKeyAndChannel() {
        call("uMengPreInit", mapOf("androidAppKey" to "5f0a1b2c", "channel" to "huawei"))
        call("uMengInit", emptyMap())
        assertEquals(listOf(mapOf("state" to 1, "msg" to "友盟预初始化成功"), "not implemented"), replies)
        // Both values are read from the application, so preInit has to have stored them there.
        assertEquals("5f0a1b2c" to "huawei", UMUtils.getAppkey(activity.application) to UMUtils.getChannel(activity.application))
    }
}
