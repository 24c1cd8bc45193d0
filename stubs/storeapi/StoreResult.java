// Stand-in for the store's billing client API: a response code (0 ok, 1 cancelled, 3 billing
// unavailable, 7 already owned, 8 not owned).
package storeapi;

public final class StoreResult {
    public final int responseCode;

    public StoreResult(int responseCode) {
        this.responseCode = responseCode;
    }
}
