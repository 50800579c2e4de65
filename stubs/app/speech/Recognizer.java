// Stand-in for the speech engine behind EventDispatcher. The real engine records from the
// microphone and streams the audio to a recognition server, a device and a server these machines
// lack. This one answers each command with the events the engine sends for it, with no
// recognition text, and feeds commands and events to AnalysisReporter as the engine does.
package app.speech;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Recognizer {
    private final Context context;
    private events.EventCallback callback;

    public Recognizer(Context context) {
        this.context = context;
    }

    public void setEventCallback(events.EventCallback callback) {
        this.callback = callback;
    }

    public void send(String name, String json) {
        AnalysisReporter.getInstance(context).send(name, json, null, 0, 0);
        try {
            if ("asr.start".equals(name)) {
                JSONObject params = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
                JSONObject ready = new JSONObject();
                ready.put("pid", params.optInt("pid"));
                ready.put("decoder", params.optInt("decoder"));
                emit("asr.ready", ready.toString());
            } else if ("asr.stop".equals(name)) {
                // Nothing was heard, so the session ends without a result.
                emit("asr.finish", "{\"error\":0,\"sub_error\":0}");
                emit("asr.exit", "{}");
            } else if ("asr.cancel".equals(name)) {
                emit("asr.exit", "{}");
            }
        } catch (JSONException e) {
            emit("asr.error", "{\"error\":1,\"desc\":\"invalid params\"}");
        }
    }

    private void emit(String name, String json) {
        AnalysisReporter.getInstance(context).handleAsrEvent(name, json, null, 0, 0, false);
        if (callback != null) {
            callback.onEvent(name, json, null, 0, 0);
        }
    }
}
