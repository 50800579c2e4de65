/*
 * Drives AnalysisReporter with speech SDK start, ready, finish and exit events and checks what it
 * hands to StatsServer. Each report is reduced to appId, type, pid, decoder and subError for
 * comparison.
 */
package app.speech

import analytics.StatsServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalysisReporterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val reporter = AnalysisReporter.getInstance(context)
    /**
     * JUnit builds a new instance for each test, so this count, taken at construction, limits
     * reported() to the current test's reports.
     */
    private val before = StatsServer.accepted().size

    private fun event(name: String, json: String) = reporter.handleAsrEvent(name, json, null, 0, 0, false)

    private fun reported() = StatsServer.accepted().drop(before)
        .map { r -> listOf("appId", "type", "pid", "decoder", "subError").map { r.get(it) } }

    @Test
    fun asrSessionIsSavedAndReportedAtExit() {
        reporter.send("asr.start", """{"appid":118,"pid":1537}""", null, 0, 0)
        // The ready event's pid 1737 replaces the start event's 1537 in the report.
        event("asr.ready", """{"pid":1737}""")
        event("asr.finish", """{"error":0}""")
        // Nothing is reported before asr.exit.
        assertEquals(emptyList<Any>(), reported())
        event("asr.exit", "{}")
        assertEquals(listOf(listOf(118, "asr_normal", 1737, 0, 0)), reported())
        assertEquals(context.packageName, StatsServer.accepted().last().getString("packageName"))
    }

    @Test
    fun longSpeechServerDecoderAndSubErrorAreRecorded() {
        // An endpoint timeout of 0 makes the session asr_longspeech. The server decoder 2 is
        // reported instead of decoder 0, along with sub_error 2100.
        reporter.send("asr.start", """{"appid":5,"vad.endpoint-timeout":0}""", null, 0, 0)
        event("asr.ready", """{"pid":15372,"decoder":0,"decoder-server.decoder":2}""")
        event("asr.finish", """{"error":2,"sub_error":2100}""")
        event("asr.exit", "{}")
        assertEquals(listOf(listOf(5, "asr_longspeech", 15372, 2, 2100)), reported())
    }

    @Test
    fun wakeupIsReportedAtOnceAndNeedsAnAppid() {
        reporter.send("wp.start", """{"appid":9}""", null, 0, 0)
        // A wakeup start without an appid produces no report.
        reporter.send("wp.start", "{}", null, 0, 0)
        reporter.send("wp.start", """{"appid":10}""", null, 0, 0)
        // Each report hands over only what was kept since the last one.
        assertEquals(listOf(listOf(9, "wakeup", 0, 0, 0), listOf(10, "wakeup", 0, 0, 0)), reported())
    }
}
