// Stand-in for the transport library's destination of an event.
package unnamed;

public final class TransportContext {
    public final String backendName;

    public TransportContext(String backendName) {
        this.backendName = backendName;
    }

    @Override
    public boolean equals(Object o) {
        // Equality here compares only the backend name, unlike the transport library's class,
        // which also compares extras and priority.
        return o instanceof TransportContext && backendName.equals(((TransportContext) o).backendName);
    }

    @Override
    public int hashCode() {
        return backendName.hashCode();
    }

    @Override
    public String toString() {
        return "TransportContext(" + backendName + ")";
    }
}
