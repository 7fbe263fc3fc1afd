// Stand-in for the camera library's option map, in insertion order.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Set;

public final class CaptureConfig implements CameraConfigOptions {
    public final LinkedHashMap values = new LinkedHashMap();

    public Set getOptions() {
        return values.keySet();
    }

    public Object getValue(CaptureOption option) {
        return values.get(option);
    }

    @Override
    public Object retrieveOption(CaptureOption option, Object defaultValue) {
        return values.containsKey(option) ? values.get(option) : defaultValue;
    }
}
