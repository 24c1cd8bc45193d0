// Stand-in for the store's billing client API: one string parameter (a product id, type or token).
package storeapi;

public final class StringParams {
    public String value;
}
