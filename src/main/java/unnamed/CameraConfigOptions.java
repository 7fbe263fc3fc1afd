/*
 * Declares typed camera configuration options, each a CaptureOption with an id string, a value
 * class and a null token. A default hook runs the session processor step only when the session
 * processor option is set.
 */
package unnamed;

public interface CameraConfigOptions extends CameraConfig {
    public static final CaptureOption CONFIG_FACTORY = new CaptureOption("camerax.core.camera.useCaseConfigFactory", UseCaseConfigFactory.class, null);
    public static final CaptureOption COMBINATION_RULE = new CaptureOption("camerax.core.camera.useCaseCombinationRequiredRule", Integer.class, null);
    public static final CaptureOption SESSION_PROCESSOR = new CaptureOption("camerax.core.camera.SessionProcessor", SessionProcessor.class, null);
    public static final CaptureOption POSTVIEW_SUPPORTED = new CaptureOption("camerax.core.camera.isPostviewSupported", Boolean.class, null);
    public static final CaptureOption PROGRESS_SUPPORTED = new CaptureOption("camerax.core.camera.isCaptureProcessProgressSupported", Boolean.class, null);

    /**
     * The option is read with a null default, so an absent processor skips the call.
     */
    default void ensureSessionProcessor() {
        if (retrieveOption(SESSION_PROCESSOR, null) != null) {
            CameraSessionHelper.applyProcessor();
        }
    }
}
