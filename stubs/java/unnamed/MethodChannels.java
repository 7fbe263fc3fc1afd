package unnamed;

import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the UI engine's channel registry: handlers by channel name, and the UI's way in.
public final class MethodChannels {
    public static final ConcurrentHashMap handlers = new ConcurrentHashMap();

    public static void register(String channel, MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** Delivers a call as the UI would; a channel with no handler answers notImplemented. */
    public static void invoke(String channel, MethodCall call, MethodResult result) {
        MethodCallHandler handler = (MethodCallHandler) handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(call, result);
    }
}
