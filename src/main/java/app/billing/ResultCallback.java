/*
 * Turns billing outcomes into replies for one page request, sending each through
 * MainActivity.sendResult with requestId and a success flag. respond carries either a purchase or
 * an error code and message. invoke, as a Function1, wraps prices, a bare success flag or a
 * purchase list, depending on action.
 */
package app.billing;

import com.fenvabex.raytraceme.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.types.Marker;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ResultCallback implements Function1 {
    public final int action;
    public final MainActivity activity;
    public final int requestId;

    public ResultCallback(MainActivity activity, int requestId, int action) {
        this.action = action;
        this.activity = activity;
        this.requestId = requestId;
    }

    public void respond(JSONObject purchaseJson, String code, String message) {
        try {
            MainActivity mainActivity = this.activity;
            int i2 = this.requestId;
            // A purchase always means success, and any code or message passed alongside it is
            // ignored.
            if (purchaseJson != null) {
                JSONObject put = new JSONObject().put("purchase", purchaseJson);
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                mainActivity.sendResult(i2, true, put);
                return;
            }
            // A null code or message falls back to "store" and a generic message, so a failure
            // reply always carries both fields.
            JSONObject put2 = new JSONObject().put("code", code != null ? code : "store").put("message", message != null ? message : "The store couldn't finish that. Try again.");
            Intrinsics.checkNotNullExpressionValue(put2, "put(...)");
            mainActivity.sendResult(i2, false, put2);
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public Object invoke(Object data) {
        try {
            int i2 = this.requestId;
            MainActivity mainActivity = this.activity;
            switch (this.action) {
                case 0: {
                    JSONObject jSONObject = (JSONObject) data;
                    JSONObject put = new JSONObject().put("prices", jSONObject);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    mainActivity.sendResult(i2, true, put);
                    return Marker.UNIT;
                }
                case 2: {
                    // Action 2 sends the Boolean as the success flag, with an empty JSON body.
                    boolean booleanValue = (Boolean) data;
                    mainActivity.sendResult(i2, booleanValue, new JSONObject());
                    return Marker.UNIT;
                }
                // Every action other than 0 and 2, including 1, sends the data as a purchases
                // array.
                default: {
                    JSONArray jSONArray = (JSONArray) data;
                    JSONObject put = new JSONObject().put("purchases", jSONArray);
                    Intrinsics.checkNotNullExpressionValue(put, "put(...)");
                    mainActivity.sendResult(i2, true, put);
                    return Marker.UNIT;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
