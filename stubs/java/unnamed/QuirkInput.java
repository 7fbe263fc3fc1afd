// Stand-in for the camera library's input to quirk detection for one camera.
package unnamed;

public final class QuirkInput {
    // Null when the camera metadata could not be had.
    public CameraDeviceInfo characteristics;
    public CharacteristicsHolder profile;
    private ti0 quirks;

    // Detected once, on first use.
    public ti0 getQuirks() {
        if (quirks == null) quirks = (ti0) new TaskDispatcher(6, this).invoke();
        return quirks;
    }
}
