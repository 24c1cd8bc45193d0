// Stand-in for the event transport library: the backends by name.
package x;

import java.util.Map;

public final class Registry {
    private final Map<String, t.g> backends;

    public Registry(Map<String, t.g> backends) {
        this.backends = backends;
    }

    /** The backend of that name, or null. */
    public t.g a(String name) {
        return backends.get(name);
    }
}
