// Stand-in for the event transport library: builds a TransportContext (name, item the priority, data the extras);
// as an upload request, data is the URL, key the API key and item the BatchedRequest.
package builders;

import enums.Priorities;
import transport.TransportContext;

public final class ValueBuilder {
    public String name;
    public Object item;
    public Object data;
    public String key;

    public ValueBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public TransportContext build() {
        // Unchecked here; the library's build throws without a name or priority.
        return new TransportContext(name, (Priorities) item, (byte[]) data);
    }
}
