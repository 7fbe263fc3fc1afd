package unnamed;

// Stand-in for the UI engine's channel API: the platform side of one method channel.
public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResult result);
}
