// Stand-in for the camera library's input to quirk detection for one camera.
package unnamed;

public final class QuirkInput {
    // Null when the camera metadata could not be had.
    public CameraDeviceInfo characteristics;
    public CharacteristicsHolder profile;
    private Quirks quirks;

    // Detected once, on first use.
    public Quirks getQuirks() {
        if (quirks == null) quirks = (Quirks) new TaskDispatcher(6, this).invoke();
        return quirks;
    }
}
