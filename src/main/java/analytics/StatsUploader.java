/*
 * Stores statistics records as one JSON array string in private shared preferences, appends on
 * save and clears the array after upload. Both public methods are synchronized on the class, so a
 * save cannot fall between report's read and its removal and be lost. report clears the stored
 * records only after StatsServer.upload returns. If upload throws, the records stay for the next
 * report.
 */
package analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps speech statistics records in app storage until they are reported to the statistics server.
 */
public class StatsUploader {
    private static final String PREFS = "speech_stats";
    private static final String KEY_RECORDS = "records";

    public static class Record {
        public int appId;
        public String packageName;
        public long timestamp;
        public String type;
        public int pid;
        public int subError;
        public int decoder;
    }

    public static synchronized void saveRecord(Context context, Record record) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", record.appId);
        json.put("packageName", record.packageName);
        json.put("timestamp", record.timestamp);
        json.put("type", record.type);
        json.put("pid", record.pid);
        json.put("subError", record.subError);
        json.put("decoder", record.decoder);
        // Each save reads, appends to and rewrites the whole array, so its cost grows with the
        // number of kept records.
        JSONArray records = load(context);
        records.put(json);
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new string for the next load.
        prefs(context).edit().putString(KEY_RECORDS, records.toString()).apply();
    }

    /**
     * Hands every kept record to the statistics server, then forgets them.
     */
    public static synchronized void report(Context context) throws JSONException {
        JSONArray records = load(context);
        // With nothing stored, the server is not called.
        if (records.length() == 0) {
            return;
        }
        List<JSONObject> batch = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            batch.add(records.getJSONObject(i));
        }
        StatsServer.upload(batch);
        prefs(context).edit().remove(KEY_RECORDS).apply();
    }

    private static JSONArray load(Context context) throws JSONException {
        // A missing key reads as an empty array; stored text that isn't a JSON array throws
        // JSONException to the caller.
        return new JSONArray(prefs(context).getString(KEY_RECORDS, "[]"));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
