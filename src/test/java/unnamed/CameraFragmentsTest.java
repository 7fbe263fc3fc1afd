/*
 * Builds fake camera characteristics and device build values under Robolectric, then checks which
 * quirks result, or what a TaskDispatcher returns; the dispatcher's integer kind selects what it
 * computes from the object it holds. Quirk evaluation reads static affected-model lists and a
 * global settings observable. The tests change both, so reset restores them before every test. The
 * helpers chain together: info turns key/value pairs into a CameraDeviceInfo, quirks runs it
 * through QuirkInput, and names and on summarize the result. Later tests cover the camera pipe
 * factory, capture options, 3A updates, low-light state, the buffer-lost and availability
 * callbacks, and the ML Kit image factory.
 */
package unnamed;

import static android.hardware.camera2.CameraCharacteristics.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.*;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.os.*;
import android.util.*;
import android.view.Surface;
import androidx.camera.camera2.compat.quirk.*;
import com.google.mlkit.vision.common.InputImage;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentsTest {
    /**
     * Quirks reported under default settings for a device with no special traits. Several expected
     * strings extend it.
     */
    static final String BASE = "CloseCaptureSessionOnVideoQuirk, FinalizeSessionOnCloseQuirk";
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These lists are static, and tests add models to them. Without clearing, a model added in
        // one test would still match in the next.
        for (Collection c : new Collection[] {CameraNoResponseWhenEnablingFlashQuirk.AFFECTED_MODELS, FlashTooSlowQuirk.AFFECTED_MODELS,
                ImageCaptureFailWithAutoFlashQuirk.AFFECTED_MODELS, ImageCaptureFlashNotFireQuirk.AFFECTED_MODELS, JpegHalCorruptImageQuirk.AFFECTED_DEVICES,
                UltraWideFlashCaptureUnderexposureQuirk.AFFECTED_MODELS}) c.clear();
        settings(new QuirkSettings());
    }

    /**
     * Replaces the value held by the global settings observable that quirk evaluation reads. A
     * state that is not a QuirkSettings makes evaluation fail, as the kind 6 test shows.
     */
    static void settings(Object state) {
        ((AtomicReference) QuirkSettingsHolder.INSTANCE.observable.state).set(state);
    }

    static CameraDeviceInfo info(Object... keyValues) {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Arguments alternate key then value, and each pair is set on the shadow characteristics
        // before they are wrapped.
        for (int i = 0; i < keyValues.length; i += 2) shadowOf(cc).set((CameraCharacteristics.Key) keyValues[i], keyValues[i + 1]);
        return new CameraDeviceInfo(cc);
    }

    static Quirks quirks(Object... keyValues) {
        QuirkInput in = new QuirkInput();
        in.characteristics = info(keyValues);
        return in.getQuirks();
    }

    static String names(Object... keyValues) {
        return Quirks.describe(quirks(keyValues));
    }

    static boolean on(Class quirk, Object... keyValues) {
        return quirks(keyValues).get(quirk) != null;
    }

    /**
     * Dispatches kind 0 on characteristics that carry only the given target fps ranges. It returns
     * the chosen range or null.
     */
    static Object fps(Range... ranges) {
        return new TaskDispatcher(info(CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, ranges), null).invoke();
    }

    @Test
    public void kind0PicksThirtyFpsRange() {
        // A range given in thousands is scaled down, so 15000–30000 becomes 15–30. Given 24–30 and
        // 15–30 it picks 15–30. 30–60 alone, or no ranges at all, give null, and 500–1000 is
        // rejected with IllegalArgumentException.
        assertEquals(new Range(15, 30), fps(new Range(15000, 30000)));
        assertEquals(new Range(15, 30), fps(new Range(24, 30), new Range(15, 30)));
        assertNull(fps(new Range(30, 60)));
        assertNull(fps());
        assertThrows(IllegalArgumentException.class, () -> fps(new Range(500, 1000)));
    }

    @Test
    public void kind3AndDefaultKindReadStreamMap() {
        CharacteristicsHolder holder = new CharacteristicsHolder();
        holder.characteristics = info(SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(34, new Size(640, 480)).addOutputSize(34, new Size(1280, 720)).addOutputSize(35, new Size(320, 240)).build());
        // Kind −1 returns the stream configuration map itself.
        assertTrue(new TaskDispatcher(-1, holder).invoke() instanceof StreamConfigurationMap);
        // Kind 3 lists the output sizes for format 34 only, so 320×240, registered for format 35,
        // is left out. The order is not checked, hence the comparison as sets.
        List sizes = (List) new TaskDispatcher(3, new CamcorderProfileResolutionQuirk(holder)).invoke();
        assertEquals(new HashSet(Arrays.asList(new Size(640, 480), new Size(1280, 720))), new HashSet(sizes));
        // When getOutputSizes yields null, kind 3 returns the shared EmptyLists.list instance
        // instead of building a list.
        assertSame(EmptyLists.list, new TaskDispatcher(3, new CamcorderProfileResolutionQuirk(new CharacteristicsHolder() {
            public Size[] getOutputSizes(int format) {
                return null;
            }
        })).invoke());
        holder.characteristics = info();
        // Without a stream map, kind 19 fails with IllegalStateException carrying exactly this
        // message.
        assertEquals("Required value was null.", assertThrows(IllegalStateException.class, () -> new TaskDispatcher(19, holder).invoke()).getMessage());
    }

    @Test
    public void holderKindsReturnWhatTheyHold() {
        ResultHolder result = new ResultHolder();
        result.value.set("r1");
        // Kind 4 unwraps the value held in the result's reference.
        assertEquals("r1", new TaskDispatcher(4, result).invoke());
        SessionHolder session = new SessionHolder();
        session.session = new SessionConfig();
        // Kind 5 wraps the held session config in a SessionAdapter. Once the config is set to
        // null, the same kind throws NullPointerException.
        assertSame(session.session, ((SessionAdapter) new TaskDispatcher(5, session).invoke()).config);
        ProviderHolder provider = new ProviderHolder();
        provider.value.set(new ProvidesSdkResponse());
        ProviderRef ref = new ProviderRef();
        ref.value.set(provider);
        // Kind 8 returns the provider's held value, and kind 9 returns the provider held by a
        // ProviderRef.
        assertSame(provider.value.get(), new TaskDispatcher(8, provider).invoke());
        assertSame(provider, new TaskDispatcher(9, ref).invoke());
        // Kind 15 returns what it holds, null included. Kind 16, given a kind 15 dispatcher,
        // yields that same handler.
        assertNull(new TaskDispatcher(15, null).invoke());
        Handler handler = new Handler(Looper.getMainLooper());
        assertSame(handler, new TaskDispatcher(16, new TaskDispatcher(15, handler)).invoke());
        // Kind 17 returns the same shared main executor that SingletonAccessors hands out.
        assertSame(SingletonAccessors.getMainExecutor(), new TaskDispatcher(17, new ExecutorHolder()).invoke());
        session.session = null;
        assertThrows(NullPointerException.class, () -> new TaskDispatcher(5, session).invoke());
    }

    @Test
    public void contextQueueAndThrowingKinds() {
        // Kind 7 wraps the context in a CameraFacade.
        assertSame(app, ((CameraFacade) new TaskDispatcher(7, app).invoke()).context);
        CameraServiceSource source = new CameraServiceSource();
        source.context = app;
        // Kind 11 fetches the CameraManager system service. A context that returns null for every
        // service makes it throw NullPointerException rather than return null.
        assertSame(app.getSystemService(CameraManager.class), new TaskDispatcher(11, source).invoke());
        source.context = new ContextWrapper(app) {
            public Object getSystemService(String name) {
                return null;
            }
        };
        assertThrows(NullPointerException.class, () -> new TaskDispatcher(11, source).invoke());
        ChunkOwner owner = new ChunkOwner();
        // Each kind 14 call returns Unit and enqueues one ChunkCallback tied to the owner, so two
        // calls leave two pending entries.
        assertSame(kotlin.Unit.INSTANCE, new TaskDispatcher(14, owner).invoke());
        new TaskDispatcher(14, owner).invoke();
        assertEquals(2, owner.queue.pending.size());
        assertSame(owner, ((ChunkCallback) owner.queue.pending.peek()).owner);
        int[] detached = {0};
        // The attachable's lambda is invoked exactly once, the counter reaching 1, before the
        // NullPointerException. With null, kind 13 throws IllegalStateException whose message ends
        // " not attached to a context."
        assertThrows(NullPointerException.class, () -> new TaskDispatcher(13, (Attachable) () -> detached[0]++).invoke());
        assertEquals(1, detached[0]);
        assertTrue(assertThrows(IllegalStateException.class, () -> new TaskDispatcher(13, null).invoke())
                .getMessage().endsWith(" not attached to a context."));
    }

    @Test
    public void kind6DefaultSetAndFailures() {
        assertEquals(BASE, names());
        // Kind 6 on a fresh QuirkInput without characteristics yields an empty quirk set, unlike
        // the default device, which yields BASE.
        assertEquals("", Quirks.describe((Quirks) new TaskDispatcher(6, new QuirkInput()).invoke()));
        settings(new PendingState());
        // Under a PendingState instead of QuirkSettings, evaluation fails with AssertionError.
        assertThrows(AssertionError.class, () -> names());
    }

    @Test
    public void modelListRulesWithCaseAndLensFacing() {
        // The model "Xq-7" matches both "XQ-7" and "xq-7", so model comparison in these lists
        // ignores case.
        ShadowBuild.setModel("Xq-7");
        Collections.addAll(CameraNoResponseWhenEnablingFlashQuirk.AFFECTED_MODELS, "AB-1", "XQ-7");
        Collections.addAll(ImageCaptureFailWithAutoFlashQuirk.AFFECTED_MODELS, "ab-1", "xq-7");
        Collections.addAll(ImageCaptureFlashNotFireQuirk.AFFECTED_MODELS, "xq-7");
        // The no-response flash quirk applies only for lens facing 1, while the auto-flash failure
        // below applies only for facing 0.
        assertTrue(on(CameraNoResponseWhenEnablingFlashQuirk.class, LENS_FACING, 1));
        assertFalse(on(CameraNoResponseWhenEnablingFlashQuirk.class, LENS_FACING, 0));
        assertTrue(on(ImageCaptureFailWithAutoFlashQuirk.class, LENS_FACING, 0));
        assertFalse(on(ImageCaptureFailWithAutoFlashQuirk.class, LENS_FACING, 1));
        assertTrue(on(ImageCaptureFlashNotFireQuirk.class, LENS_FACING, 1));
        ShadowBuild.setDevice("Dv9");
        // Device names also match regardless of case: "Dv9" matches "dv9".
        Collections.addAll(JpegHalCorruptImageQuirk.AFFECTED_DEVICES, "dv1", "dv9");
        assertTrue(on(JpegHalCorruptImageQuirk.class));
    }

    @Test
    public void prefixRulesAndKind18Lookup() {
        ShadowBuild.setModel("zt-88 Pro");
        // These lists match by prefix, ignoring case: "zt-88 Pro" starts with "zt-8" and matches
        // "ZT-8", while "zt-9" later matches neither entry.
        Collections.addAll(FlashTooSlowQuirk.AFFECTED_MODELS, "QQ", "ZT-8");
        Collections.addAll(UltraWideFlashCaptureUnderexposureQuirk.AFFECTED_MODELS, "ab", "zt-8");
        assertTrue(on(FlashTooSlowQuirk.class, LENS_FACING, 1));
        assertFalse(on(FlashTooSlowQuirk.class, LENS_FACING, 0));
        QuirkHolder holder = new QuirkHolder();
        // Kind 18 reads the quirk from the held input and returns the ultra-wide underexposure
        // quirk only for lens facing 1.
        for (int lens = 0; lens < 2; lens++) {
            QuirkInput in = new QuirkInput();
            in.characteristics = info(LENS_FACING, lens);
            holder.input = in;
            assertEquals(lens == 1, new TaskDispatcher(18, holder).invoke() instanceof UltraWideFlashCaptureUnderexposureQuirk);
        }
        ShadowBuild.setModel("zt-9");
        assertFalse(on(FlashTooSlowQuirk.class, LENS_FACING, 1));
    }

    @Test
    public void vendorAndModelRules() {
        // Either the manufacturer or the brand equal to samsung, in any case, together with model
        // sm-g532f, turns on the one-pixel YUV shift quirk. Changing the manufacturer to acme
        // drops it until the brand is set to samsung.
        ShadowBuild.setManufacturer("SAMSUNG");
        ShadowBuild.setModel("sm-g532f");
        assertTrue(on(YuvImageOnePixelShiftQuirk.class));
        ShadowBuild.setManufacturer("acme");
        assertFalse(on(YuvImageOnePixelShiftQuirk.class));
        ShadowBuild.setBrand("samsung");
        assertTrue(on(YuvImageOnePixelShiftQuirk.class));
        ShadowBuild.setModel("SM-J510FN");
        // SM-J510FN adds only the preview-stretch quirk after the base pair.
        assertEquals(BASE + ", PreviewStretchWhenVideoCaptureIsBoundQuirk", names());
        ShadowBuild.setModel("SM-A536E");
        assertTrue(on(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.class));
        ShadowBuild.setModel("sm-a536e");
        // Lowercasing the model turns this quirk off, so this rule compares the model with case
        // kept.
        assertFalse(on(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.class));
        ShadowBuild.setBrand("acme");
        ShadowBuild.setManufacturer("Huawei");
        ShadowBuild.setModel("fig-lx1");
        // Huawei with model fig-lx1 adds two quirks, listed after BASE in this order.
        assertEquals(BASE + ", PreviewDelayWhenVideoCaptureIsBoundQuirk, ImageCaptureFailedForVideoSnapshotQuirk", names());
    }

    @Test
    public void legacyLevelRules() {
        // Hardware level 2 brings in the legacy fps, camcorder resolution, secondary-session and
        // orientation quirks alongside the base pair.
        assertEquals("AeFpsRangeLegacyQuirk, CamcorderProfileResolutionQuirk, CloseCaptureSessionOnVideoQuirk, "
                + "ConfigureSurfaceToSecondarySessionFailQuirk, FinalizeSessionOnCloseQuirk, PreviewOrientationIncorrectQuirk",
                names(INFO_SUPPORTED_HARDWARE_LEVEL, 2));
        ShadowBuild.setBrand("Samsung");
        // With brand Samsung, the repeating-request quirk applies at level 2 but not at level 3.
        assertTrue(on(QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk.class, INFO_SUPPORTED_HARDWARE_LEVEL, 2));
        assertFalse(on(QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk.class, INFO_SUPPORTED_HARDWARE_LEVEL, 3));
    }

    @Test
    public void settingsForceQuirksOnAndOff() {
        // forcedOn adds a quirk that no device rule triggers here. forcedOff removes quirks even
        // where their rule matches, as the level 2 check for AeFpsRangeLegacyQuirk shows.
        QuirkSettings forced = new QuirkSettings();
        forced.forcedOn.add(TextureViewIsClosedQuirk.class);
        forced.forcedOff.add(CloseCaptureSessionOnVideoQuirk.class);
        forced.forcedOff.add(AeFpsRangeLegacyQuirk.class);
        settings(forced);
        assertEquals("FinalizeSessionOnCloseQuirk, TextureViewIsClosedQuirk", names());
        assertFalse(on(AeFpsRangeLegacyQuirk.class, INFO_SUPPORTED_HARDWARE_LEVEL, 2));
    }

    @Test
    public void cameraFactoryProviderBuildsPipeAndAdapter() {
        ExecutionConfig config = new ExecutionConfig();
        // A direct executor, so any submitted work runs on the calling thread.
        config.executor = Runnable::run;
        CameraSystemComponent component = new CameraSystemComponent();
        component.holder = new Holder(0, false);
        component.holder.factory = new CameraSystemFactory();
        component.holder.dependencies = new Holder(1, false);
        CameraPlatform platform = new CameraPlatform();
        // Given a ContextWrapper, the pipe config still holds the application context itself.
        CameraPipe pipe = (CameraPipe) new CameraFactoryProvider(component, new ContextWrapper(app), config, platform).invoke();
        assertSame(app, pipe.config.context);
        assertEquals(119, pipe.config.threads.defaults);
        CameraDependencies deps = pipe.config.dependencies;
        // The dependencies pair the component's factory and its dependency holder with the
        // platform passed in.
        assertArrayEquals(new Object[] {component.holder.factory, component.holder.dependencies, platform},
                new Object[] {deps.factory, deps.holder, deps.platform});
        CameraGraph graph = new CameraGraph();
        graph.pipeLazy = new LazyValue(new CameraFactoryProvider(component, app, config, platform));
        graph.metadataCache = new CameraMetadataCache();
        graph.deviceConfig = new CameraDeviceConfig();
        Holder holder = new Holder(2, false);
        // The four-argument constructor yields a CameraFactoryAdapter. Its components gather the
        // context, the config, the graph's lazily built pipe, the holder, and the graph's metadata
        // cache and device config.
        CameraFactoryBuilder built = ((CameraFactoryAdapter) new CameraFactoryProvider(app, config, graph, holder).invoke()).components;
        assertArrayEquals(new Object[] {app, config, graph.pipeLazy.getValue(), holder, graph.metadataCache, graph.deviceConfig},
                new Object[] {built.context, built.config, built.pipe, built.holder, built.metadataCache, built.deviceConfig});
        component.holder.factory = "x";
        // A factory that is not a CameraSystemFactory makes the provider fail with
        // ClassCastException.
        assertThrows(ClassCastException.class, () -> new CameraFactoryProvider(component, app, config, platform).invoke());
    }

    @Test
    public void captureOptionsAndSessionProcessor() {
        CaptureOption ae = CaptureOptions.createOption(CaptureRequest.CONTROL_AE_MODE);
        CaptureOption af = CaptureOptions.createOption(CaptureRequest.CONTROL_AF_MODE);
        // An option's id is the request key name with "camera2.captureRequest.option." in front.
        assertEquals("camera2.captureRequest.option.android.control.aeMode", ae.id);
        CaptureConfig config = new CaptureConfig();
        // processorsApplied is a static counter shared across tests, so it is compared with its
        // value at the start rather than with zero.
        int applied = CameraSessionHelper.processorsApplied;
        config.values.put(af, 1);
        config.values.put(CameraConfigOptions.SESSION_PROCESSOR, null);
        config.values.put(ae, 0);
        config.values.put(CameraConfigOptions.COMBINATION_RULE, 3);
        config.values.put(CaptureOptions.createOption(CaptureRequest.CONTROL_AWB_MODE), null);
        config.ensureSessionProcessor();
        // A null session processor is skipped, leaving the counter unchanged.
        assertEquals(applied, CameraSessionHelper.processorsApplied);
        LinkedHashMap values = CaptureOptions.getRequestValues(config);
        // getRequestValues keeps only capture-request options, in insertion order, and drops those
        // set to null. The AWB entry and the two config options are therefore absent, leaving AF
        // then AE.
        assertEquals(Arrays.asList(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AE_MODE), new ArrayList(values.keySet()));
        assertEquals(Arrays.asList(1, 0), new ArrayList(values.values()));
        config.values.put(CameraConfigOptions.SESSION_PROCESSOR, new SessionProcessor() {});
        config.ensureSessionProcessor();
        // A non-null processor is applied once.
        assertEquals(applied + 1, CameraSessionHelper.processorsApplied);
    }

    @Test
    public void update3ADefaultsAndClosedSession() {
        CameraSession session = new CameraSession();
        session.controller = new Controller3A();
        ExposureMode ae = new ExposureMode(1);
        FocusMode af = new FocusMode(4);
        WhiteBalanceMode awb = new WhiteBalanceMode(2);
        List r1 = List.of(1, 2), r2 = List.of(3), r3 = List.of(4);
        // The flags choose what reaches the controller. With 5, only the focus mode and the three
        // region lists are passed. With 0x38, the three modes are passed and the lists are left
        // null.
        assertArrayEquals(new Object[] {null, af, null, null, r1, r2, r3}, Updates.update3A(session, ae, af, awb, r1, r2, r3, 5).asked);
        assertArrayEquals(new Object[] {ae, af, awb, null, null, null, null}, Updates.update3A(session, ae, af, awb, r1, r2, r3, 0x38).asked);
        session.closed.set(true);
        // Once the session is closed, the update throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Updates.update3A(session, ae, af, awb, r1, r2, r3, 0));
    }

    @Test
    public void lowLightBoostStateFollowsResults() {
        LowLightController controller = new LowLightController();
        controller.cameraId = new CameraId("0");
        controller.enabled = true;
        LowLightBoostListener listener = new LowLightBoostListener(controller);
        CaptureResultData data = new CaptureResultData();
        FrameData frame = new FrameData();
        frame.result = data;
        data.values.put(CaptureResult.CONTROL_LOW_LIGHT_BOOST_STATE, 1);
        listener.onCaptureResult(null, 1, frame);
        // No boost state is recorded before the controller has a session, even though the result
        // carries one.
        assertTrue(controller.states.isEmpty());
        controller.session = new Object();
        listener.onCaptureResult(null, 2, frame);
        controller.cameraId = new CameraId("1");
        data.values.put(CaptureResult.CONTROL_LOW_LIGHT_BOOST_STATE, 0);
        listener.onCaptureResult(null, 3, frame);
        // Each result stores the boost state under the current camera id, so ids 0 and 1 keep
        // their own values.
        assertEquals(Map.of(new CameraId("0"), 1, new CameraId("1"), 0), controller.states);
        data.values.clear();
        controller.cameraId = new CameraId("2");
        listener.onCaptureResult(null, 4, frame);
        controller.enabled = false;
        data.values.put(CaptureResult.CONTROL_LOW_LIGHT_BOOST_STATE, 1);
        listener.onCaptureResult(null, 5, frame);
        // A result without the key, or one arriving while the controller is disabled, stores
        // nothing, so the map stays at two entries.
        assertEquals(2, controller.states.size());
    }

    @Test
    public void bufferLostReachesTheCallback() {
        Object[] got = new Object[3];
        CaptureHolder holder = new CaptureHolder();
        holder.callback = new CameraCaptureSession.CaptureCallback() {
            public void onCaptureBufferLost(CameraCaptureSession s, CaptureRequest r, Surface t, long n) {
                got[0] = s;
                got[1] = t;
                got[2] = n;
            }
        };
        Surface surface = new Surface(new SurfaceTexture(false));
        // The notifier passes its session, surface and frame number to the holder's
        // onCaptureBufferLost. The null session arrives as null.
        new BufferLostNotifier(holder, null, null, surface, 42L).run();
        assertArrayEquals(new Object[] {null, surface, 42L}, got);
    }

    @Test
    public void availableIdsReachSinkWaitingWhenFull() throws Exception {
        // Capacity is 1, so the second id blocks its thread until the first is taken, then arrives
        // in order. The timed poll and join keep the test from hanging.
        ProbeSink sink = new ProbeSink(1);
        CameraAvailabilityCallback callback = new CameraAvailabilityCallback(sink);
        callback.onCameraAvailable("0");
        Thread second = new Thread(() -> callback.onCameraAvailable("1"));
        second.start();
        assertEquals(new CameraId("0"), sink.queue.take());
        assertEquals(new CameraId("1"), sink.queue.poll(10, TimeUnit.SECONDS));
        second.join(10000);
        assertFalse(second.isAlive());
        // A null camera id throws NullPointerException.
        assertThrows(NullPointerException.class, () -> callback.onCameraAvailable(null));
    }

    @Test
    public void inputImageFactoryNarrowsTheRotation() {
        // Stub image with format 35 and a 4×2 size. Its planes are null.
        Image image = new Image() {
            public int getFormat() { return 35; }
            public int getWidth() { return 4; }
            public int getHeight() { return 2; }
            public long getTimestamp() { return 0; }
            public int getTransform() { return 0; }
            public int getScalingMode() { return 0; }
            public Plane[] getPlanes() { return null; }
            public void close() {}
        };
        InputImageFactory factory = InputImageFactory.FROM_MEDIA_IMAGE;
        // The rotation comes as an object and is narrowed to int: 90L gives 90 and 180.9 truncates
        // to 180. A String is rejected with ClassCastException.
        InputImage input = (InputImage) factory.invoke(image, 90L);
        assertSame(image, input.image);
        assertEquals(90, input.rotationDegrees);
        assertEquals(180, ((InputImage) factory.invoke(image, 180.9)).rotationDegrees);
        assertThrows(ClassCastException.class, () -> factory.invoke(image, "90"));
    }
}
