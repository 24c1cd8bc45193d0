// Stand-in for the event transport library: the batch of events to send.
package model;

import java.util.List;

public final class BatchedRequest {
    public final List events;

    public BatchedRequest(List events) {
        this.events = events;
    }
}
