// Stand-in for the store's billing client API: pending one-time purchases are supported.
package purchases;

public final class PendingPurchasesConfig {
}
