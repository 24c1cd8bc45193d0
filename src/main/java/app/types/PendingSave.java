/*
 * Holds one pending save as an immutable pair, and gives it pair equality, a matching hash and a
 * "(json, code)" string.
 */
package app.types;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A save request (json) with the request id its answer goes under (responseCode), kept while the
 * storage permission is asked for. Both fields must be non-null because equals and
 * hashCode dereference them.
 */
public final class PendingSave implements Serializable {
    public final JSONObject json;
    public final Integer responseCode;

    public PendingSave(JSONObject json, Integer responseCode) {
        this.json = json;
        this.responseCode = responseCode;
    }

    @Override
    public final boolean equals(Object obj) {
        // The identity check returns before either field is dereferenced.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingSave)) {
            return false;
        }
        PendingSave t = (PendingSave) obj;
        // JSONObject does not override equals, so results match only when they share the same
        // JSONObject instance.
        return this.json.equals(t.json) && this.responseCode.equals(t.responseCode);
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as code + 31 × json hash; with code 5 and a json hash of 2 the
        // result is 67.
        return this.responseCode.hashCode() + (this.json.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "(" + this.json + ", " + this.responseCode + ")";
    }
}
