// Stand-in for the event transport library: where events go (a backend name), with priority and extras.
package transport;

import builders.ValueBuilder;
import enums.Priorities;

public final class TransportContext {
    public final String name;
    public final Priorities priority;
    public final byte[] extras;

    public TransportContext(String name, Priorities priority, byte[] extras) {
        this.name = name;
        this.priority = priority;
        this.extras = extras;
    }

    public static ValueBuilder builder() {
        ValueBuilder builder = new ValueBuilder();
        builder.item = Priorities.DEFAULT;
        return builder;
    }
}
