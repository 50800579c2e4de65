/*
 * Drives the app's native side from a JVM test with no Dart code running. It builds the activity
 * so its engine and plugins exist, then attaches a printing sink to each stream the messenger
 * lists before any call is made, so events the call triggers are caught. It then sends one method
 * call built from system properties and drains the main looper so posted replies and events run.
 * Last, it reads back the activities the call started.
 */
import android.os.Looper
import com.renmevik.parking.xian.MainActivity
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Dart side: starts MainActivity under Robolectric, sends the method call given by the
 * properties channel, method and args (JSON), and prints the reply, every event on the plugins'
 * streams and every activity started. Run through Maven:
 * mvn -q test -Dtest=Launcher -Dchannel=scan_flutter -Dmethod=scanShow '-Dargs={"type":1,"pluginKey":"k"}'
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        // setup() takes the activity through create, start and resume, so configureFlutterEngine
        // has already added the plugins.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor
        for (stream in messenger.streamChannels.toList()) {
            messenger.listen(stream, object : EventChannel.EventSink {
                override fun success(event: Any?) = println("event $stream: $event")
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                    println("event $stream: error $errorCode $errorMessage")
                override fun endOfStream() = println("event $stream: end")
            })
        }
        // Without a channel property, only the stream listeners are attached and nothing is
        // invoked.
        val channel = System.getProperty("channel") ?: return
        // The args text may be any JSON value (object, array, string, number or boolean); when the
        // property is absent, args is null.
        val args = System.getProperty("args")?.let { fromJson(JSONTokener(it).nextValue()) }
        messenger.invokeMethod(channel, System.getProperty("method"), args, object : MethodChannel.Result {
            override fun success(result: Any?) = println("reply: $result")
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                println("reply: error $errorCode $errorMessage")
            override fun notImplemented() = println("reply: not implemented")
        })
        // Runs work posted to the main thread, so replies and events sent there print before the
        // started activities are read.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity returns null once none remain, which ends the sequence.
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach {
            println("started: ${it.component?.className} ${it.extras}")
        }
    }

    /**
     * Recursively turns org.json values into Kotlin maps and lists; for example {"a":[1,null]}
     * becomes mapOf("a" to listOf(1, null)).
     */
    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        // JSONObject.NULL is a sentinel object, not Kotlin null, so it needs its own branch.
        JSONObject.NULL -> null
        else -> value
    }
}
