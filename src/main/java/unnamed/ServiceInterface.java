/*
 * Methods a remote stub forwards: setup and teardown, request processing with or without options,
 * each returning a raw List, and connection configuration.
 */
package unnamed;

import java.util.List;

// The remote API that AbstractServiceStub dispatches to.
public interface ServiceInterface {
    void initialize();

    void release();

    List process(Callback callback, ParcelableRequest request);

    List processWithOptions(Callback callback, ParcelableRequest request, ParcelableOptions options);

    void configure(ConnectionParams params);
}
