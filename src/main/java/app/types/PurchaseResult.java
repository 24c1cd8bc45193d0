package app.types;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Pairs a JSON object with a response code. Both fields must be non-null because equals and
 * hashCode dereference them.
 */
public final class PurchaseResult implements Serializable {
    public final JSONObject json;
    public final Integer responseCode;

    public PurchaseResult(JSONObject json, Integer responseCode) {
        this.json = json;
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PurchaseResult)) {
            return false;
        }
        PurchaseResult t = (PurchaseResult) obj;
        // JSONObject does not override equals, so results match only when they share the same
        // JSONObject instance.
        return this.json.equals(t.json) && this.responseCode.equals(t.responseCode);
    }

    @Override
    public final int hashCode() {
        return this.responseCode.hashCode() + (this.json.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "(" + this.json + ", " + this.responseCode + ")";
    }
}
