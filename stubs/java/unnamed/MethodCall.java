package unnamed;

import java.util.Map;

// Stand-in for the UI engine's channel API: one call from the UI, a method name and its arguments.
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument when the arguments are a Map; null when there are none. */
    public Object argument(String key) {
        // JSONObject arguments throw here; the engine's MethodCall reads them via opt.
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
