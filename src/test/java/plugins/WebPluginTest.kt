/*
 * Tests WebPlugin on the "czb_flutter" channel. czbShow and urlShow each start an activity whose
 * WebView loads the given URL, destroy replies null, and czbClose answers notImplemented.
 * RecreatedActivity stands in for the activity that follows a configuration change. It records
 * started class names instead of launching, and AMapNaviActivityTest uses it too.
 */
package plugins

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import com.example.common_plugin.web.WebUrlActivity
import com.renmevik.parking.xian.MainActivity
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The activity that a configuration change brings: it keeps what is started from it. */
class RecreatedActivity : Activity() {
    /**
     * Holds class names in call order, or null for an intent without a component.
     */
    val started = mutableListOf<String?>()

    /**
     * Does not call super, so nothing is launched and Robolectric records no started activity.
     */
    override fun startActivity(intent: Intent) {
        started.add(intent.component?.className)
    }
}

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

    /**
     * Builds the screen named by the recorded intent and takes the first child of its content view
     * as the WebView. Returns the screen's simple class name with the URL it loaded last.
     */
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
        call("destroy", "")
        call("czbClose", "https://example.com/czb")
        // Both show calls reply "result", destroy replies null, and czbClose is not implemented.
        assertEquals(listOf("result", "result", null, "not implemented"), replies)
    }

    @Test
    fun pagesStartFromTheActivityThatAConfigurationChangeBrings() {
        val plugin = activity.flutterEngine.plugins.get(WebPlugin::class.java) as WebPlugin
        // Detaching and reattaching with a RecreatedActivity binding means pages must now start
        // from that activity.
        plugin.onDetachedFromActivityForConfigChanges()
        val recreated = Robolectric.buildActivity(RecreatedActivity::class.java).setup().get()
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(recreated))
        call("urlShow", "https://example.com/page")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(listOf(WebUrlActivity::class.java.name), recreated.started)
    }
}
