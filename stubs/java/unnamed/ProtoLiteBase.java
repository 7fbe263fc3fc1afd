// Stand-in for the protobuf-lite runtime's message base: default-instance registry and the method switch.
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ProtoLiteBase {
    public static final Map defaultInstances = new ConcurrentHashMap();

    public static void registerDefaultInstance(Class type, ProtoLiteBase instance) {
        defaultInstances.put(type, instance);
    }

    // 1 initialized, 2 null, 3 message info, 4 new instance, 5 new builder, 6 default instance, 7 parser.
    public abstract Object dynamicMethod(int method, ProtoLiteBase argument);

    public Object toBuilder() {
        // Protobuf-lite's toBuilder also merges this message into the new builder.
        return dynamicMethod(5, null);
    }
}
