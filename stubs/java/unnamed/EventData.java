// Stand-in for the transport library's event payload.
package unnamed;

public final class EventData {
    public final String payload;

    public EventData(String payload) {
        this.payload = payload;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EventData && payload.equals(((EventData) o).payload);
    }

    @Override
    public int hashCode() {
        return payload.hashCode();
    }

    @Override
    public String toString() {
        return "EventData(" + payload + ")";
    }
}
