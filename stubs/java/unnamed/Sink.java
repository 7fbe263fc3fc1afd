// Stand-in for the lifecycle library's wrapped event observer.
package unnamed;

public interface Sink {
    void write(Chunk owner, LifecycleEvent event);
}
