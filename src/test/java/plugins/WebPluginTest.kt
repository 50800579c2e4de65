package plugins

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.renmevik.parking.xian.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val replies = mutableListOf<Any?>()

    private fun call(method: String, url: String) =
        activity.flutterEngine.dartExecutor.invokeMethod("czb_flutter", method, mapOf("pluginKey" to "k", "url" to url),
            object : MethodChannel.Result {
                override fun success(result: Any?) { replies += result }
                override fun error(code: String?, message: String?, details: Any?) { replies += code }
                override fun notImplemented() { replies += "not implemented" }
            })

    private fun openedPage(): Pair<String, String?> {
        val intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val webView = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        return screen.javaClass.simpleName to shadowOf(webView as WebView).lastLoadedUrl
    }

    @Test
    fun eachShowOpensAPageLoadingTheUrl() {
        call("czbShow", "https://example.com/czb")
        assertEquals("WebActivity" to "https://example.com/czb", openedPage())
        call("urlShow", "https://example.com/page")
        assertEquals("WebUrlActivity" to "https://example.com/page", openedPage())
        call("czbClose", "https://example.com/czb")
        assertEquals(listOf("result", "result", "not implemented"), replies)
    }
}
