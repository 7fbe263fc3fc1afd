/*
 * Runs one of many unrelated small jobs, picked by an integer kind, when a caller invokes it as a
 * Kotlin Function0. Each instance fixes its kind and payload at construction. invoke() casts the
 * payload to the type that kind needs and then does the job, such as choosing a camera frame-rate
 * range, parsing a bundled JSON asset, draining a child process's output, building the camera2
 * quirk set, or answering file-descriptor checks on a local socket. Nothing is cached between
 * calls, so each invoke() redoes its work. Any throwable that reaches the outer handler leaves
 * through sneakyThrow without being wrapped.
 */
package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.util.Log;
import android.util.Range;
import android.util.Size;

import androidx.camera.camera2.compat.quirk.AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk;
import androidx.camera.camera2.compat.quirk.AeFpsRangeLegacyQuirk;
import androidx.camera.camera2.compat.quirk.AfRegionFlipHorizontallyQuirk;
import androidx.camera.camera2.compat.quirk.AspectRatioLegacyApi21Quirk;
import androidx.camera.camera2.compat.quirk.CamcorderProfileResolutionQuirk;
import androidx.camera.camera2.compat.quirk.CameraNoResponseWhenEnablingFlashQuirk;
import androidx.camera.camera2.compat.quirk.CaptureSessionStuckQuirk;
import androidx.camera.camera2.compat.quirk.CloseCaptureSessionOnVideoQuirk;
import androidx.camera.camera2.compat.quirk.ConfigureSurfaceToSecondarySessionFailQuirk;
import androidx.camera.camera2.compat.quirk.FinalizeSessionOnCloseQuirk;
import androidx.camera.camera2.compat.quirk.FlashTooSlowQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailWithAutoFlashQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFailedWhenVideoCaptureIsBoundQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureFlashNotFireQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureWashedOutImageQuirk;
import androidx.camera.camera2.compat.quirk.ImageCaptureWithFlashUnderexposureQuirk;
import androidx.camera.camera2.compat.quirk.JpegCaptureDownsizingQuirk;
import androidx.camera.camera2.compat.quirk.JpegHalCorruptImageQuirk;
import androidx.camera.camera2.compat.quirk.PreviewDelayWhenVideoCaptureIsBoundQuirk;
import androidx.camera.camera2.compat.quirk.PreviewOrientationIncorrectQuirk;
import androidx.camera.camera2.compat.quirk.PreviewStretchWhenVideoCaptureIsBoundQuirk;
import androidx.camera.camera2.compat.quirk.QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk;
import androidx.camera.camera2.compat.quirk.TemporalNoiseQuirk;
import androidx.camera.camera2.compat.quirk.TextureViewIsClosedQuirk;
import androidx.camera.camera2.compat.quirk.TorchFlashRequiredFor3aUpdateQuirk;
import androidx.camera.camera2.compat.quirk.UltraWideFlashCaptureUnderexposureQuirk;
import androidx.camera.camera2.compat.quirk.YuvImageOnePixelShiftQuirk;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import kotlin.jvm.functions.Function0;

/**
 * Runs one of several small tasks chosen by kind on invoke() and reads its input from payload. The
 * payload's runtime type has to match the kind, or the cast in that case throws
 * ClassCastException. Any kind without its own case, from 19 upward included, reads a stream
 * configuration map.
 */
public final class TaskDispatcher implements Function0 {

    /**
     * Input for the selected kind; it is final, so the job an instance runs cannot change after
     * construction.
     */
    public final Object payload;
    /**
     * Selects the switch case in invoke(); values not handled by a case fall into the default
     * branch.
     */
    public final int kind;

    /**
     * General constructor; the caller must pair each kind with a payload of the type that case
     * casts to, because nothing checks the pairing here.
     */
    public TaskDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * The quirk argument is not stored or used; only the camera info becomes the payload, under
     * kind 0, the frame-rate range chooser.
     */
    public TaskDispatcher(CameraDeviceInfo cameraInfo, AeFpsRangeLegacyQuirk quirk) {
        this(0, cameraInfo);
    }

    /**
     * Only the process is kept, as the payload for kind 2, which drains its output; the controller
     * argument is ignored.
     */
    public TaskDispatcher(ByeDpiController byeDpiController, Process logConsumerProcess) {
        this(2, logConsumerProcess);
    }

    @Override
    public Object invoke() {
        // Each case either returns its result or throws, and the surrounding try sends every
        // throwable to sneakyThrow.
        try {
            switch (kind) {
                case 0: {
                    // Picks the range with an upper bound of 30 fps and the lowest lower bound;
                    // bounds of 1000 and more are scaled down by 1000.
                    CameraDeviceInfo cameraInfo = (CameraDeviceInfo) payload;
                    // Example: for ranges [15000,30000], [7,30] and [10,60], the first becomes
                    // [15,30], and [10,60] is skipped because its upper bound is 60. [7,30] then
                    // wins with the lower bound 7, so the result is [7,30].
                    Range[] ranges = (Range[]) cameraInfo
                            .getCharacteristic(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    // A missing or empty characteristic yields null. Null is also returned when no
                    // range has an upper bound of 30 after scaling.
                    if (ranges == null || ranges.length == 0) return null;
                    Range best = null;
                    for (Range range : ranges) {
                        Integer lower = (Integer) range.getLower();
                        Integer upper = (Integer) range.getUpper();
                        // Each bound is scaled on its own, so a range such as [15,30000] becomes
                        // [15,30].
                        if ((Integer) range.getUpper() >= 1000) upper = (Integer) range.getUpper() / 1000;
                        if ((Integer) range.getLower() >= 1000) lower = (Integer) range.getLower() / 1000;
                        Range candidate = new Range(lower, upper);
                        // Only the scaled range is compared and returned. When two candidates have
                        // the same lower bound, the first one found is kept because the test is a
                        // strict less-than.
                        if ((Integer) candidate.getUpper() == 30
                                && (best == null || (Integer) candidate.getLower() < (Integer) best.getLower())) {
                            best = candidate;
                        }
                    }
                    return best;
                }
                case 1: {
                    // The asset path is fixed, so a missing asset makes open() throw IOException,
                    // which leaves through sneakyThrow.
                    InputStream open = ((ByeDpiController) payload).context
                            .getAssets()
                            .open("flutter_assets/assets/netfix-android-catalog.json");
                    // 8192 is the reader's buffer size in characters. The charset comes from
                    // TextCharsets.DEFAULT.
                    BufferedReader buffered = new BufferedReader(new InputStreamReader(open, TextCharsets.DEFAULT), 8192);
                    try {
                        // The whole asset is read into one string before parsing, so a malformed
                        // document throws a JSONException only after the full read.
                        JSONObject result = new JSONObject(TextReader.readText(buffered));
                        buffered.close();
                        return result;
                    } catch (Throwable t) {
                        // On failure the reader is closed with the original throwable passed
                        // along, and that throwable is rethrown so the parse or read error is the
                        // one reported.
                        CloseHelper.closeFinally(buffered, t);
                        throw t;
                    }
                }
                case 2: {
                    Process process = (Process) payload;
                    try {
                        // Reads the child's standard output until end of stream and throws the
                        // bytes away. A child process can block once its output pipe fills, so
                        // draining it lets the child keep running.
                        InputStream stream = process.getInputStream();
                        try {
                            byte[] buffer = new byte[4096];
                            // read() returns -1 only at end of stream, so this loop ends when the
                            // process closes its output.
                            while (stream.read(buffer) >= 0) {}
                        } catch (Throwable t) {
                            CloseHelper.closeFinally(stream, t);
                            throw t;
                        }
                        CloseHelper.closeFinally(stream, null);
                    } catch (Throwable t) {}
                    return kotlin.Unit.INSTANCE;
                }
                case 3: {
                    // Sizes for ImageFormat.PRIVATE come from the map stored in the quirk's sizes
                    // field.
                    Size[] sizes = ((CamcorderProfileResolutionQuirk) payload).sizes.getOutputSizes(ImageFormat.PRIVATE);
                    // A null array becomes the shared empty list, so callers always get a list and
                    // never null.
                    List result = sizes != null ? Arrays.asList(sizes) : EmptyLists.list;
                    // The message is built only when the "CXCP" tag allows debug logging.
                    if (LogUtils.isLoggable(Log.DEBUG, "CXCP")) {
                        Log.d("CXCP", "supportedResolutions = " + result);
                    }
                    return result;
                }
                case 4: {
                    ResultHolder holder = (ResultHolder) payload;
                    return holder.value.get();
                }
                case 5: {
                    SessionHolder holder = (SessionHolder) payload;
                    SessionConfig config = holder.session;
                    // getClass() on a null reference throws NullPointerException, so a holder
                    // without a session fails here and never builds the adapter.
                    config.getClass();
                    return new SessionAdapter(config);
                }
                case 6: {
                    QuirkInput quirkInput = (QuirkInput) payload;
                    QuirkSettings settings;
                    try {
                        // The current QuirkSettings value is read from a shared observable. A
                        // pending state is resolved through PendingFuture, and any other value is
                        // wrapped in an already finished future so both paths end in get().
                        Object value = QuirkSettingsHolder.INSTANCE.observable.state.get();
                        if (value instanceof PendingState) {
                            settings = (QuirkSettings) new PendingFuture(1, null).get();
                        } else {
                            settings = (QuirkSettings) Futures.immediateFuture(value).get();
                        }
                        // Fails with NullPointerException if the resolved settings are null,
                        // before any quirk is checked.
                        settings.getClass();
                    } catch (ExecutionException | InterruptedException e) {
                        // Failures of get() are turned into AssertionError, which the outer
                        // handler passes on unchanged.
                        throw new AssertionError("Unexpected error in QuirkSettings StateObservable", e);
                    }
                    ArrayList quirkList = new ArrayList();
                    // All later checks read this metadata, and the null check that follows is the
                    // only guard against it being missing.
                    CameraDeviceInfo characteristics = quirkInput.characteristics;
                    // Without camera metadata no quirk is enabled and an empty quirk set is
                    // returned; the error is logged only if Log.ERROR is loggable.
                    if (characteristics == null) {
                        if (!LogUtils.isLoggable(Log.ERROR, "CXCP")) return new Quirks(quirkList);
                        Log.e("CXCP", "Failed to enable quirks: camera metadata injection failed");
                        return new Quirks(quirkList);
                    }
                    // For each quirk, settings.isEnabled receives the device-detected default and its
                    // answer alone decides inclusion, so the settings can force a quirk on or off.
                    // Quirks are added in the order of these checks.
                    if (settings.isEnabled(AeFpsRangeLegacyQuirk.class, DeviceChecks.isLegacy(characteristics))) {
                        quirkList.add(new AeFpsRangeLegacyQuirk(characteristics));
                    }
                    String manufacturer = Build.MANUFACTURER;
                    // A device counts as Samsung when either MANUFACTURER or BRAND matches,
                    // ignoring case.
                    boolean isSamsung = manufacturer.equalsIgnoreCase("Samsung");
                    if (!isSamsung) {
                        String brand = Build.BRAND;
                        isSamsung = brand.equalsIgnoreCase("Samsung");
                    }
                    boolean isFrontLens = false;
                    // The lens is only looked up on Samsung devices below SDK 33.
                    if (isSamsung && Build.VERSION.SDK_INT < 33) {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        isFrontLens = lens != null && lens == CameraCharacteristics.LENS_FACING_FRONT;
                    }
                    if (settings.isEnabled(AfRegionFlipHorizontallyQuirk.class, isFrontLens)) {
                        quirkList.add(new AfRegionFlipHorizontallyQuirk());
                    }
                    // This quirk and several below, such as CaptureSessionStuckQuirk and
                    // TextureViewIsClosedQuirk, pass a fixed default, so only the settings can
                    // turn them on.
                    if (settings.isEnabled(AspectRatioLegacyApi21Quirk.class, false)) {
                        quirkList.add(new AspectRatioLegacyApi21Quirk());
                    }
                    if (settings.isEnabled(CamcorderProfileResolutionQuirk.class, DeviceChecks.isLegacy(characteristics))) {
                        quirkList.add(new CamcorderProfileResolutionQuirk(quirkInput.profile));
                    }
                    List noFlashModels = CameraNoResponseWhenEnablingFlashQuirk.AFFECTED_MODELS;
                    // The upper-cased model must equal a list entry exactly, so entries are
                    // matched only if they are stored in upper case. Locale.ROOT keeps case
                    // mapping the same on every device language.
                    String upperModel = Build.MODEL.toUpperCase(Locale.ROOT);
                    boolean isBackWithNoFlash;
                    if (!noFlashModels.contains(upperModel)) {
                        isBackWithNoFlash = false;
                    } else {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        isBackWithNoFlash = lens != null && lens == CameraCharacteristics.LENS_FACING_BACK;
                    }
                    if (settings.isEnabled(CameraNoResponseWhenEnablingFlashQuirk.class, isBackWithNoFlash)) {
                        quirkList.add(new CameraNoResponseWhenEnablingFlashQuirk());
                    }
                    if (settings.isEnabled(CaptureSessionStuckQuirk.class, false)) {
                        quirkList.add(new CaptureSessionStuckQuirk());
                    }
                    // A default of true means these quirks are on for every device unless the
                    // settings turn them off.
                    if (settings.isEnabled(CloseCaptureSessionOnVideoQuirk.class, true)) {
                        quirkList.add(new CloseCaptureSessionOnVideoQuirk());
                    }
                    if (settings.isEnabled(ConfigureSurfaceToSecondarySessionFailQuirk.class, DeviceChecks.isLegacy(characteristics))) {
                        quirkList.add(new ConfigureSurfaceToSecondarySessionFailQuirk());
                    }
                    if (settings.isEnabled(FinalizeSessionOnCloseQuirk.class, true)) {
                        quirkList.add(new FinalizeSessionOnCloseQuirk());
                    }
                    boolean isSlowFlash = false;
                    // The model string is rebuilt on each pass. If a prefix matches but the lens
                    // does not face back, the loop goes on to the next prefix.
                    for (String prefix : FlashTooSlowQuirk.AFFECTED_MODELS) {
                        String upperModel2 = Build.MODEL.toUpperCase(Locale.ROOT);
                        // Model prefixes are tried in list order, and the search stops at the
                        // first prefix whose lens faces back.
                        if (Strings.startsWith(upperModel2, prefix, false)) {
                            Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                            if (lens != null && lens == CameraCharacteristics.LENS_FACING_BACK) {
                                isSlowFlash = true;
                                break;
                            }
                        }
                    }
                    if (settings.isEnabled(FlashTooSlowQuirk.class, isSlowFlash)) {
                        quirkList.add(new FlashTooSlowQuirk());
                    }
                    List autoFlashModels = ImageCaptureFailWithAutoFlashQuirk.AFFECTED_MODELS;
                    // This list and several after it are matched against the lower-cased model,
                    // unlike the upper-case comparisons above.
                    String lowerModel = Build.MODEL.toLowerCase(Locale.ROOT);
                    boolean isFrontWithAutoFail;
                    if (!autoFlashModels.contains(lowerModel)) {
                        isFrontWithAutoFail = false;
                    } else {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        isFrontWithAutoFail = lens != null && lens == CameraCharacteristics.LENS_FACING_FRONT;
                    }
                    if (settings.isEnabled(ImageCaptureFailWithAutoFlashQuirk.class, isFrontWithAutoFail)) {
                        quirkList.add(new ImageCaptureFailWithAutoFlashQuirk());
                    }
                    List flashNotFireModels = ImageCaptureFlashNotFireQuirk.AFFECTED_FRONT_MODELS;
                    String lowerModel2 = Build.MODEL.toLowerCase(Locale.ROOT);
                    boolean flashNotFireFront;
                    if (!flashNotFireModels.contains(lowerModel2)) {
                        flashNotFireFront = false;
                    } else {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        flashNotFireFront = lens != null && lens == CameraCharacteristics.LENS_FACING_FRONT;
                    }
                    // One list applies only to front-facing lenses, the other to any lens. Either
                    // match enables the quirk by default.
                    boolean flashNotFireAll = ImageCaptureFlashNotFireQuirk.AFFECTED_MODELS.contains(lowerModel2);
                    if (settings.isEnabled(ImageCaptureFlashNotFireQuirk.class, flashNotFireAll || flashNotFireFront)) {
                        quirkList.add(new ImageCaptureFlashNotFireQuirk());
                    }
                    List washedOutModels = ImageCaptureWashedOutImageQuirk.AFFECTED_MODELS;
                    String upperModel3 = Build.MODEL.toUpperCase(Locale.ROOT);
                    boolean washedOutBack;
                    if (!washedOutModels.contains(upperModel3)) {
                        washedOutBack = false;
                    } else {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        washedOutBack = lens != null && lens == CameraCharacteristics.LENS_FACING_BACK;
                    }
                    if (settings.isEnabled(ImageCaptureWashedOutImageQuirk.class, washedOutBack)) {
                        quirkList.add(new ImageCaptureWashedOutImageQuirk());
                    }
                    List underexposedModels = ImageCaptureWithFlashUnderexposureQuirk.AFFECTED_MODELS;
                    String lowerModel4 = Build.MODEL.toLowerCase(Locale.ROOT);
                    boolean underexposedBack;
                    if (!underexposedModels.contains(lowerModel4)) {
                        underexposedBack = false;
                    } else {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        underexposedBack = lens != null && lens == CameraCharacteristics.LENS_FACING_BACK;
                    }
                    if (settings.isEnabled(ImageCaptureWithFlashUnderexposureQuirk.class, underexposedBack)) {
                        quirkList.add(new ImageCaptureWithFlashUnderexposureQuirk());
                    }
                    // This check uses Build.DEVICE instead of Build.MODEL and looks at no lens
                    // facing.
                    List corruptDevices = JpegHalCorruptImageQuirk.AFFECTED_DEVICES;
                    String lowerDevice = Build.DEVICE.toLowerCase(Locale.ROOT);
                    if (settings.isEnabled(JpegHalCorruptImageQuirk.class, corruptDevices.contains(lowerDevice))) {
                        quirkList.add(new JpegHalCorruptImageQuirk());
                    }
                    JpegCaptureDownsizingQuirk downsizingQuirk = JpegCaptureDownsizingQuirk.INSTANCE;
                    Set downsizeModels = JpegCaptureDownsizingQuirk.AFFECTED_MODELS;
                    String lowerModel5 = Build.MODEL.toLowerCase(Locale.ROOT);
                    boolean downsizeFront;
                    if (!downsizeModels.contains(lowerModel5)) {
                        downsizeFront = false;
                    } else {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        downsizeFront = lens != null && lens == CameraCharacteristics.LENS_FACING_FRONT;
                    }
                    if (settings.isEnabled(JpegCaptureDownsizingQuirk.class, downsizeFront)) {
                        // This quirk adds the shared INSTANCE object instead of a new one, so
                        // every Quirks set that includes it holds the same object.
                        quirkList.add(downsizingQuirk);
                    }
                    if (settings.isEnabled(PreviewOrientationIncorrectQuirk.class, DeviceChecks.isLegacy(characteristics))) {
                        quirkList.add(new PreviewOrientationIncorrectQuirk());
                    }
                    if (settings.isEnabled(TextureViewIsClosedQuirk.class, false)) {
                        quirkList.add(new TextureViewIsClosedQuirk());
                    }
                    boolean torchFlashNeeded = false;
                    List torchModels = TorchFlashRequiredFor3aUpdateQuirk.AFFECTED_MODELS;
                    // Entries are compared by exact equality with the upper-cased model. Prefixes
                    // are not used here, unlike the flash-speed check above.
                    for (Object entry : torchModels) {
                        String upperModel4 = Build.MODEL.toUpperCase(Locale.ROOT);
                        if (upperModel4.equals((String) entry)) {
                            Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                            if (lens != null && lens == CameraCharacteristics.LENS_FACING_FRONT) {
                                torchFlashNeeded = true;
                                break;
                            }
                        }
                    }
                    if (settings.isEnabled(TorchFlashRequiredFor3aUpdateQuirk.class, torchFlashNeeded)) {
                        quirkList.add(new TorchFlashRequiredFor3aUpdateQuirk());
                    }
                    String manufacturer2 = Build.MANUFACTURER;
                    boolean yuvOnePixelShift;
                    // Each branch needs the maker in MANUFACTURER or BRAND plus an exact model
                    // match ignoring case. For example, brand "samsung" with model "sm-g532f"
                    // matches the second branch.
                    if ((manufacturer2.equalsIgnoreCase("Motorola")
                            || Build.BRAND.equalsIgnoreCase("Motorola"))
                            && "MotoG3".equalsIgnoreCase(Build.MODEL)) {
                        yuvOnePixelShift = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "SM-G532F".equalsIgnoreCase(Build.MODEL)) {
                        yuvOnePixelShift = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "SM-J700F".equalsIgnoreCase(Build.MODEL)) {
                        yuvOnePixelShift = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "SM-A920F".equalsIgnoreCase(Build.MODEL)) {
                        yuvOnePixelShift = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "SM-J415F".equalsIgnoreCase(Build.MODEL)) {
                        yuvOnePixelShift = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Xiaomi")
                            || Build.BRAND.equalsIgnoreCase("Xiaomi"))
                            && "Mi A1".equalsIgnoreCase(Build.MODEL)) {
                        yuvOnePixelShift = true;
                    } else {
                        yuvOnePixelShift = false;
                    }
                    if (settings.isEnabled(YuvImageOnePixelShiftQuirk.class, yuvOnePixelShift)) {
                        quirkList.add(new YuvImageOnePixelShiftQuirk());
                    }
                    boolean previewStretch;
                    if ((manufacturer2.equalsIgnoreCase("Huawei")
                            || Build.BRAND.equalsIgnoreCase("Huawei"))
                            && "HUAWEI ALE-L04".equalsIgnoreCase(Build.MODEL)) {
                        previewStretch = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "sm-j320f".equalsIgnoreCase(Build.MODEL)) {
                        previewStretch = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "sm-j700f".equalsIgnoreCase(Build.MODEL)) {
                        previewStretch = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "sm-j111f".equalsIgnoreCase(Build.MODEL)) {
                        previewStretch = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Oppo")
                            || Build.BRAND.equalsIgnoreCase("Oppo"))
                            && "A37F".equalsIgnoreCase(Build.MODEL)) {
                        previewStretch = true;
                    } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                            || Build.BRAND.equalsIgnoreCase("Samsung"))
                            && "sm-j510fn".equalsIgnoreCase(Build.MODEL)) {
                        previewStretch = true;
                    } else {
                        previewStretch = false;
                    }
                    if (settings.isEnabled(PreviewStretchWhenVideoCaptureIsBoundQuirk.class, previewStretch)) {
                        quirkList.add(new PreviewStretchWhenVideoCaptureIsBoundQuirk());
                    }
                    boolean previewDelay;
                    // Any device whose manufacturer or brand is Huawei gets this default, whatever
                    // its model.
                    if (manufacturer2.equalsIgnoreCase("Huawei")
                            || Build.BRAND.equalsIgnoreCase("Huawei")) {
                        previewDelay = true;
                    } else {
                        previewDelay = false;
                    }
                    if (settings.isEnabled(PreviewDelayWhenVideoCaptureIsBoundQuirk.class, previewDelay)) {
                        quirkList.add(new PreviewDelayWhenVideoCaptureIsBoundQuirk());
                    }
                    boolean quickFail = false;
                    quickBlock: {
                        // Non-Samsung devices leave the block with quickFail still false. Samsung
                        // devices set it only when the camera is at the legacy hardware level.
                        if (!manufacturer2.equalsIgnoreCase("Samsung")
                                && !Build.BRAND.equalsIgnoreCase("Samsung")) {
                            break quickBlock;
                        }
                        if (DeviceChecks.isLegacy(characteristics)) {
                            quickFail = true;
                        }
                    }
                    if (settings.isEnabled(QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk.class, quickFail)) {
                        quirkList.add(new QuickSuccessiveImageCaptureFailsRepeatingRequestQuirk());
                    }
                    boolean videoBoundFail;
                    // Tablet, foldable, wearable and TV devices are flagged first. Then come
                    // specific models, and last the OemChecks result.
                    if (DeviceFamily.isTablet() || DeviceFamily.isFoldable() || DeviceFamily.isWearable() || DeviceFamily.isTv()) {
                        videoBoundFail = true;
                    } else {
                        String model = Build.MODEL;
                        // This model is flagged only on SDK level 29. On any other level it falls
                        // through to the later checks.
                        if ("pixel 4 xl".equalsIgnoreCase(model) && 29 == Build.VERSION.SDK_INT) {
                            videoBoundFail = true;
                        } else if ((manufacturer2.equalsIgnoreCase("Motorola")
                                || Build.BRAND.equalsIgnoreCase("Motorola"))
                                && "moto e13".equalsIgnoreCase(model)) {
                            videoBoundFail = true;
                        } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                                || Build.BRAND.equalsIgnoreCase("Samsung"))
                                && ("gta8".equalsIgnoreCase(Build.DEVICE) || "gta8wifi".equalsIgnoreCase(Build.DEVICE))) {
                            videoBoundFail = true;
                        } else if ((manufacturer2.equalsIgnoreCase("Samsung")
                                || Build.BRAND.equalsIgnoreCase("Samsung"))
                                && Strings.startsWith(model, "SM-A536", false)) {
                            videoBoundFail = true;
                        } else if (!OemChecks.isAffected()) {
                            videoBoundFail = false;
                        } else {
                            videoBoundFail = true;
                        }
                    }
                    if (settings.isEnabled(ImageCaptureFailedWhenVideoCaptureIsBoundQuirk.class, videoBoundFail)) {
                        quirkList.add(new ImageCaptureFailedWhenVideoCaptureIsBoundQuirk());
                    }
                    boolean temporalNoiseFront;
                    if ("Pixel 8".equalsIgnoreCase(Build.MODEL)) {
                        Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                        temporalNoiseFront = lens != null && lens == CameraCharacteristics.LENS_FACING_FRONT;
                    } else {
                        temporalNoiseFront = false;
                    }
                    if (settings.isEnabled(TemporalNoiseQuirk.class, temporalNoiseFront)) {
                        quirkList.add(new TemporalNoiseQuirk());
                    }
                    boolean videoSnapshotFail = false;
                    Set videoSnapshotModels = ImageCaptureFailedForVideoSnapshotQuirk.AFFECTED_MODELS;
                    String lowerModel6 = Build.MODEL.toLowerCase(Locale.ROOT);
                    // The default is true when the model is in the list or OemChecks reports the
                    // device. Otherwise it is true only for the Huawei FIG-LX1 model.
                    if (!videoSnapshotModels.contains(lowerModel6)
                            && !OemChecks.isAffected()) {
                        if (manufacturer2.equalsIgnoreCase("Huawei")
                                || Build.BRAND.equalsIgnoreCase("Huawei")) {
                            if ("FIG-LX1".equalsIgnoreCase(Build.MODEL)) {
                                videoSnapshotFail = true;
                            }
                        }
                    } else {
                        videoSnapshotFail = true;
                    }
                    if (settings.isEnabled(ImageCaptureFailedForVideoSnapshotQuirk.class, videoSnapshotFail)) {
                        quirkList.add(new ImageCaptureFailedForVideoSnapshotQuirk());
                    }
                    // The default here comes from SdkChecks alone and looks at no device or lens
                    // data.
                    if (settings.isEnabled(AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk.class, SdkChecks.isSupported())) {
                        quirkList.add(new AbnormalStreamWhenImageAnalysisBindWithTemplateRecordQuirk());
                    }
                    boolean ultraWideFlashFail = false;
                    ultraWideBlock: {
                        List ultraWideModels = UltraWideFlashCaptureUnderexposureQuirk.AFFECTED_MODELS;
                        if (ultraWideModels == null || !ultraWideModels.isEmpty()) {
                            // Each entry is a prefix of the lower-cased model. Only the first
                            // prefix that matches is looked at.
                            for (Object item : ultraWideModels) {
                                String lowerModel7 = Build.MODEL.toLowerCase(Locale.ROOT);
                                if (Strings.startsWith(lowerModel7, (String) item, false)) {
                                    Integer lens = (Integer) characteristics.getCharacteristic(CameraCharacteristics.LENS_FACING);
                                    if (lens != null && lens == CameraCharacteristics.LENS_FACING_BACK) {
                                        ultraWideFlashFail = true;
                                    }
                                    // The first matching prefix ends the search even if its lens
                                    // does not face back.
                                    break ultraWideBlock;
                                }
                            }
                        }
                    }
                    if (settings.isEnabled(UltraWideFlashCaptureUnderexposureQuirk.class, ultraWideFlashFail)) {
                        quirkList.add(new UltraWideFlashCaptureUnderexposureQuirk());
                    }
                    // The list order, which follows the order of the checks above, is kept in the
                    // Quirks object that is built and logged.
                    Quirks quirks = new Quirks(quirkList);
                    // The description is logged under the "CameraQuirks" tag each time a quirk set
                    // is built.
                    LogUtils.log("CameraQuirks", "camera2 CameraQuirks = " + Quirks.describe(quirks));
                    return quirks;
                }
                case 7: {
                    Context context = (Context) payload;
                    // A new facade is built on every call with the given context.
                    return new CameraFacade(context);
                }
                case 8: {
                    ProviderHolder holder = (ProviderHolder) payload;
                    // The payload's held value is cast to ProvidesSdkResponse, so any other type
                    // stored there throws ClassCastException.
                    ProvidesSdkResponse response = (ProvidesSdkResponse) holder.value.get();
                    return response;
                }
                case 9: {
                    ProviderRef ref = (ProviderRef) payload;
                    ProviderHolder holder = (ProviderHolder) ref.value.get();
                    return holder;
                }
                case 10: {
                    MethodResult result = (MethodResult) payload;
                    // Completes the method call with a null result and then returns Unit.
                    result.success(null);
                    return kotlin.Unit.INSTANCE;
                }
                case 11: {
                    CameraServiceSource source = (CameraServiceSource) payload;
                    Context context = source.context;
                    Object service = context.getSystemService(Context.CAMERA_SERVICE);
                    // Throws NullPointerException if the context has no camera service, before the
                    // cast to CameraManager.
                    service.getClass();
                    return (CameraManager) service;
                }
                case 12: {
                    // Receives one file descriptor from a peer of the same uid after the byte '1'
                    // and answers 1 when the validator accepts it.
                    SocketProtector protector = (SocketProtector) payload;
                    AtomicBoolean stopped = protector.stopped;
                    // The loop runs until the flag is set or accept() throws. Closing the server
                    // socket is one way to make a blocked accept() end in IOException.
                    while (!stopped.get()) {
                        LocalServerSocket server = protector.serverSocket;
                        LocalSocket socket;
                        try {
                            socket = server.accept();
                        } catch (IOException e) {
                            break;
                        }
                        try {
                            // Reads on this connection wait at most 350 milliseconds. A silent
                            // peer makes the read throw, and the outer handler then closes the
                            // socket and moves on.
                            socket.setSoTimeout(350);
                            // Peers running under a different uid are closed without a reply and
                            // without reading any data.
                            if (socket.getPeerCredentials().getUid() != android.os.Process.myUid()) {
                                try {
                                    socket.close();
                                } catch (Exception e) {}
                                continue;
                            }
                            InputStream input = socket.getInputStream();
                            // Ancillary descriptors arrive with data, so the single byte is read
                            // before the descriptors are fetched.
                            int signal = input.read();
                            FileDescriptor[] fds = socket.getAncillaryFileDescriptors();
                            // A null array is replaced with an empty one so the finally loop below
                            // can always close what arrived.
                            if (fds == null) {
                                fds = new FileDescriptor[0];
                            }
                            try {
                                // A request is served only when it is exactly '1' with one
                                // descriptor and the loop has not been stopped. In any other case
                                // no reply is sent.
                                if (signal == '1' && fds.length == 1 && !stopped.get()) {
                                    FileDescriptor root = fds[0];
                                    // The validator gets a duplicate, and the duplicate is closed
                                    // after validation. The received descriptors are closed
                                    // separately in the finally block.
                                    ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(root);
                                    boolean allowed = false;
                                    try {
                                        PeerValidator validator = protector.validator;
                                        int fd = pfd.getFd();
                                        allowed = (Boolean) validator.validate(fd);
                                    } catch (Throwable t) {
                                        // If validation throws, the duplicate is closed with that
                                        // throwable passed along before it is rethrown to the
                                        // outer handler.
                                        CloseHelper.closeFinally(pfd, t);
                                        throw t;
                                    }
                                    pfd.close();
                                    if (allowed) {
                                        OutputStream output = socket.getOutputStream();
                                        // A single byte with value 1 is the only reply. A rejected
                                        // descriptor gets no reply, so the peer sees the
                                        // connection close.
                                        output.write(1);
                                    }
                                }
                            } finally {
                                int count = fds.length;
                                // Every received descriptor is closed here, even when there were
                                // several or the request was refused, and close failures are
                                // ignored.
                                for (int index = 0; index < count; index++) {
                                    try {
                                        FileDescriptor fd = fds[index];
                                        Os.close(fd);
                                    } catch (Throwable t) {}
                                }
                            }
                        } catch (Throwable t) {
                            try {
                                // The socket is closed and the throwable rethrown. Exceptions lead
                                // to the next accept(), while Errors pass this catch and leave the
                                // loop.
                                CloseHelper.closeFinally(socket, t);
                                throw t;
                            } catch (Exception e) {
                                continue;
                            }
                        }
                        try {
                            // On the normal path the socket is closed after each request, and
                            // close failures are ignored.
                            socket.close();
                        } catch (Exception e) {}
                    }
                    return kotlin.Unit.INSTANCE;
                }
                case 13: {
                    Attachable entry = (Attachable) payload;
                    if (entry == null) {
                        throw new IllegalStateException("Fragment " + entry + " not attached to a context.");
                    }
                    entry.detach();
                    ((Object) null).getClass();
                    Marker created = new Marker(1);
                    ClassLookup.of(fm0.class);
                    synchronized (created) {
                        throw null;
                    }
                }
                case 14: {
                    ChunkOwner owner = (ChunkOwner) payload;
                    // Queues a ChunkCallback with tag 0 for this owner and returns at once,
                    // without waiting for the callback to run.
                    owner.getQueue().enqueue(new ChunkCallback(0, owner));
                    return kotlin.Unit.INSTANCE;
                }
                case 15: {
                    // Gives back the payload unchanged.
                    return payload;
                }
                case 16: {
                    // Calls the payload function and casts its result to Handler. Any other result
                    // type throws ClassCastException.
                    return (Handler) ((Function0) payload).invoke();
                }
                case 17: {
                    ExecutorHolder holder = (ExecutorHolder) payload;
                    // Returns the holder's current value, cast to Executor.
                    Executor executor = (Executor) holder.get();
                    return executor;
                }
                case 18: {
                    QuirkHolder holder = (QuirkHolder) payload;
                    QuirkInput input = (QuirkInput) holder.input;
                    // The quirk set comes from the input stored in the holder, not from the
                    // building step in kind 6.
                    Quirks camera2Quirks = input.getQuirks();
                    return camera2Quirks.get(UltraWideFlashCaptureUnderexposureQuirk.class);
                }
                default: {
                    // Kinds 19 and up reach this branch, so their payload must be a
                    // CharacteristicsHolder.
                    CharacteristicsHolder holder = (CharacteristicsHolder) payload;
                    CameraDeviceInfo characteristics = holder.characteristics;
                    Object map = characteristics.getCharacteristic(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // A missing map makes Failures.illegalState throw IllegalStateException.
                    if (map != null) {
                        return (StreamConfigurationMap) map;
                    }
                    Failures.illegalState("Required value was null.");
                    return null;
                }
            }
        } catch (Throwable t) {
            // Every failure leaves invoke() unchanged, including checked ones like IOException that
            // invoke() does not declare.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic types are erased, so this cast is never checked at run time and the original
        // throwable is thrown as it is. The RuntimeException return type lets callers write "throw
        // sneakyThrow(t)" so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
