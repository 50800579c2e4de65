/*
 * Collects speech-session statistics and hands them to analytics.StatsUploader to save and report.
 * send opens a record on "asr.start", and handleAsrEvent later fills in its pid, decoder and
 * sub-error and saves it on "asr.exit". "wp.start" builds, saves and reports a wakeup record at
 * once. Failures inside either method are caught and printed.
 */
package app.speech;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AnalysisReporter implements events.EventManager, EventListener {
    /**
     * Shared lazily built instance returned by getInstance.
     */
    private static AnalysisReporter instance;
    private final Context context;
    /**
     * The record for the current recognition session. It stays null until send sees "asr.start",
     * so handleAsrEvent needs that call first; otherwise its field writes throw and are caught.
     */
    private analytics.StatsUploader.Record stats;

    public AnalysisReporter(Context context) {
        this.context = context;
    }

    public static synchronized AnalysisReporter getInstance(Context context) {
        if (instance == null) {
            // The application context is held so the singleton does not keep the caller's own
            // context.
            instance = new AnalysisReporter(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void registerListener(events.EventCallback listener) {
    }

    @Override
    public void unregisterListener(events.EventCallback listener) {
    }

    @Override
    public void onEvent(String name, String json, byte[] data, int offset, int length) {
    }

    @Override
    public void send(String name, String json, byte[] data, int offset, int length) {
        try {
            if ("asr.start".equals(name)) {
                JSONObject params = new JSONObject(json);
                analytics.StatsUploader.Record record = new analytics.StatsUploader.Record();
                this.stats = record;
                // A missing "appid" gives 0 here, while the wakeup branch uses getInt and fails
                // instead.
                record.appId = params.optInt("appid", 0);
                record.packageName = this.context.getPackageName();
                this.stats.timestamp = System.currentTimeMillis();
                // An endpoint timeout of 0 marks a long speech session
                this.stats.type = params.optInt("vad.endpoint-timeout", -1) == 0 ? "asr_longspeech" : "asr_normal";
            }
            if ("wp.start".equals(name)) {
                JSONObject wakeupParams = new JSONObject(json);
                analytics.StatsUploader.Record wakeupRecord = new analytics.StatsUploader.Record();
                wakeupRecord.pid = 0;
                wakeupRecord.subError = 0;
                // Without "appid" this throws, the catch below runs, and no wakeup record is
                // saved.
                wakeupRecord.appId = wakeupParams.getInt("appid");
                wakeupRecord.timestamp = System.currentTimeMillis();
                wakeupRecord.packageName = this.context.getPackageName();
                wakeupRecord.type = "wakeup";
                analytics.StatsUploader.saveRecord(this.context, wakeupRecord);
                analytics.StatsUploader.report(this.context);
            }
        } catch (Exception e) {
            // The stack trace is printed whether or not this is loggable.
            if (Log.isLoggable("Analysis", Log.DEBUG)) {
                Log.w("Analysis", "", e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Handles the later events of the session opened by send: "asr.ready", "asr.finish" and then
     * "asr.exit".
     */
    public void handleAsrEvent(String name, String json, byte[] data, int offset, int length, boolean flag) {
        try {
            if ("asr.ready".equals(name)) {
                JSONObject params = new JSONObject(json);
                this.stats.pid = params.getInt("pid");
                // Uses "decoder-server.decoder" if present, else "decoder", else 0.
                this.stats.decoder = params.optInt("decoder-server.decoder", params.optInt("decoder", 0));
            }
            if ("asr.finish".equals(name)) {
                this.stats.subError = new JSONObject(json).optInt("sub_error", 0);
            }
            if ("asr.exit".equals(name)) {
                // Saves the same record object that was built on "asr.start", with whatever fields
                // were filled in since.
                analytics.StatsUploader.saveRecord(this.context, this.stats);
                analytics.StatsUploader.report(this.context);
            }
        } catch (Exception e) {
            if (Log.isLoggable("Analysis", Log.DEBUG)) {
                Log.d("Analysis", "", e);
            }
            e.printStackTrace();
        }
    }
}
