/*
 * Tests VoicePlugin through the "voice_flutter" and "voice_flutter_stream" channels, feeding
 * speech-engine callbacks straight into plugin.onEvent. Every event is reduced to [pluginKey,
 * state, msg, result]. Each call idles the main looper, so posted work and its events land before
 * the assertions. The tests cover setApiKey validation, the parameters logged on voiceShow, the
 * state sequence of a session, close and destroy, and the permission check logged under
 * "AutoCheckMessage".
 */
package plugins

import android.Manifest
import android.os.Looper
import asrconfig.AsrParams
import com.renmevik.parking.xian.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VoicePluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val messenger = activity.flutterEngine.dartExecutor
    private val plugin = activity.flutterEngine.plugins.get(VoicePlugin::class.java) as VoicePlugin
    private val replies = mutableListOf<Any?>()
    private val events = mutableListOf<List<Any?>>()

    init {
        messenger.listen("voice_flutter_stream", object : EventChannel.EventSink {
            override fun success(event: Any?) {
                val e = event as Map<*, *>
                // A list keeps the four fields in a fixed order, so whole sessions compare in one
                // assertion.
                events.add(listOf(e["pluginKey"], e["state"], e["msg"], e["result"]))
            }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
    }

    /**
     * Arguments default to pluginKey "k", which every event then carries.
     */
    private fun call(method: String, args: Map<String, String> = mapOf("pluginKey" to "k")) {
        messenger.invokeMethod("voice_flutter", method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() { replies.add("notImplemented") }
        })
        // Runs posted work so replies and events have arrived before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only the app id varies. The first test shows an empty one is answered "no" and "1" is
     * answered "yes".
     */
    private fun keys(appId: String) = mapOf("androidAppId" to appId, "androidApiKey" to "a", "androidSecretKey" to "s")

    private fun engine(name: String, json: String?) {
        // Passes the callback name and JSON params, with no data and zero offset and length.
        plugin.onEvent(name, json, null, 0, 0)
    }

    @Test
    fun recognitionSessionGivesStatesOneToFive() {
        call("setApiKey", keys(""))
        call("setApiKey", keys("1"))
        assertEquals(listOf("no", "yes"), replies)
        call("voiceShow")
        // voiceShow logs exactly one message under the plugin's class name. The JSON between the
        // prefix and "  ;time" is parsed.
        val started = ShadowLog.getLogsForTag(VoicePlugin::class.java.name).single().msg
        val json = JSONObject(started.substringAfter("输入参数：").substringBefore("  ;time"))
        // The engine must start with the default parameters plus accept-audio-volume set to false.
        val expected = AsrParams.defaultParams() + ("accept-audio-volume" to false)
        assertEquals(expected, json.keys().asSequence().associateWith { json.get(it) })
        // A partial with no JSON still gives state 2 with a message. Each best_result then
        // replaces the result, finish with text gives state 3 carrying the last text, and exit
        // gives state 5.
        engine("asr.partial", null)
        engine("asr.partial", """{"best_result":"停车"}""")
        engine("asr.partial", """{"best_result":"停车场"}""")
        engine("asr.finish", """{"error":0}""")
        engine("asr.exit", "{}")
        // A second session that hears nothing finishes without text.
        call("voiceShow")
        engine("asr.finish", """{"error":0}""")
        assertEquals(listOf(
            listOf("k", 1, "请讲话", ""), listOf("k", 2, "聆听中", ""), listOf("k", 2, "", "停车"),
            listOf("k", 2, "", "停车场"), listOf("k", 3, "", "停车场"), listOf("k", 5, "", "停车场"),
            listOf("k", 1, "请讲话", ""), listOf("k", 4, "", "")), events)
    }

    @Test
    fun closeStopsAndDestroyCancelsAndUnregisters() {
        call("setApiKey", keys("1"))
        call("voiceShow")
        call("voiceClose")
        // The engine stops: a session with no text finishes with state 4, then exits.
        assertEquals(listOf(1, 0, 4, 5), events.map { it[1] })
        // Cleared so that only destroy's events are checked next.
        events.clear()
        call("destroy")
        // destroy sends one state-5 event with empty msg and result.
        assertEquals(listOf(listOf<Any?>("k", 5, "", "")), events)
        // Unregistered: the engine's asr.ready no longer reaches the plugin.
        call("voiceShow")
        assertEquals(1, events.size)
        // setApiKey answers "yes", and each later call replies success(null).
        assertEquals(listOf("yes", null, null, null, null), replies)
    }

    @Test
    fun autoCheckReportsTheMissingRecordPermission() {
        call("setApiKey", keys("1"))
        call("voiceShow")
        // The permission is granted between the two sessions. The first check's log names the
        // missing permission, and the second one passes.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        call("voiceShow")
        val checks = ShadowLog.getLogsForTag("AutoCheckMessage").map { it.msg }
        assertTrue(checks[0], checks[0].contains(Manifest.permission.RECORD_AUDIO))
        assertEquals("检查通过", checks[1])
    }
}
