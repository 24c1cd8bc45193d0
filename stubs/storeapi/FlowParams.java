// Stand-in for the store's billing client API: the parameters of a purchase flow.
package storeapi;

import java.util.List;

public final class FlowParams {
    public boolean hasPackageName;
    public ConnectionListener handler;
    public List extras;
    public List productParamsList;
}
