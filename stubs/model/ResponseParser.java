// Stand-in for the event transport library: reads an upload's answer.
package model;

import java.io.BufferedReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    public final long waitMs;

    private ResponseParser(long waitMs) {
        this.waitMs = waitMs;
    }

    /** waitMs is the body's nextRequestWaitMillis, 0 when absent. */
    public static ResponseParser parse(BufferedReader reader) throws IOException, JSONException {
        StringBuilder body = new StringBuilder();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            body.append(line);
        }
        return new ResponseParser(new JSONObject(body.toString()).optLong("nextRequestWaitMillis", 0));
    }
}
