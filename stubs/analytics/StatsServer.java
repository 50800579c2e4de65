// Stand-in for the speech statistics server, which these machines cannot reach. It accepts every
// uploaded record and keeps what it accepted, so a caller can see what was reported.
package analytics;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatsServer {
    private static final List<JSONObject> accepted = new ArrayList<>();

    public static synchronized void upload(List<JSONObject> records) {
        accepted.addAll(records);
    }

    /** A copy of every record accepted so far, oldest first. */
    public static synchronized List<JSONObject> accepted() {
        return new ArrayList<>(accepted);
    }
}
