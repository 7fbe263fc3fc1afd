// Stand-in for the camera library's capture result: values by CaptureResult.Key.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class CaptureResultData {
    public final Map values = new HashMap();
}
