/*
 * Answers method calls arriving on a channel from the UI layer, settling each one through its
 * MethodResult with success, error or notImplemented. The kind fixed at construction picks the
 * handler: 0 drains the activity's queued ready events, 1 serves app update requests, 2 starts
 * package migration work, and any other value uses the general switch in onMethodCall. That switch
 * reads and writes shared state on MainActivity (pendingConnect, pendingOptions,
 * pendingPermission, visible), hands slow work to executors, and forwards some named calls to the
 * activity's tunnel as JSON options. A throwable in the general path becomes an error result and
 * clears any pending connect or permission state for that call.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.webkit.WebSettings;

import com.garlalin.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class MethodChannelHandler
implements MethodCallHandler {
    /**
     * Chooses the handler in onMethodCall: 0, 1 and 2 go to the dedicated handlers, and any other
     * value goes to the general call set.
     */
    public final int kind;
    /**
     * Shared with other handlers and tasks, so the pending fields written here are visible to
     * whatever settles them later.
     */
    public final MainActivity activity;

    public MethodChannelHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    private final void handleReady(MethodCall call, MethodResult result) {
        // Marks the activity ready and answers with the events queued in pendingReady, taken
        // through Lists.toList before the queue is cleared; any other method name is not
        // implemented.
        if (((String) call.method).equals("ready")) {
            MainActivity mainActivity = this.activity;
            mainActivity.ready = true;
            ArrayList pending = mainActivity.pendingReady;
            List copy = Lists.toList(pending);
            pending.clear();
            result.success(copy);
            return;
        }
        result.notImplemented();
    }

    private final void handleAppUpdate(MethodCall call, MethodResult result) {
        Context context = this.activity;
        try {
            String method = (String) call.method;
            // The hash only narrows the case; each branch also checks equals, and a collision
            // breaks out to notImplemented.
            switch (method.hashCode()) {
                case 1957569947: {
                    if (!method.equals("install")) break;
                    String path = (String) call.argument("path");
                    // A missing path is passed as an empty string rather than null, leaving
                    // ApkInstaller to reject it.
                    result.success(ApkInstaller.install(context, path != null ? path : ""));
                    return;
                }
                case 1874684019: {
                    if (!method.equals("platform")) break;
                    // Stays on the rotated value unless the package name matches and the signature
                    // check on com.garlalin succeeds against the fixed digest string.
                    String platform = "android-garlalin-rotated";
                    if (ObjectsUtil.equal(context.getPackageName(), "dev.linevpn.linevpn")) {
                        try {
                            if (SignatureVerifier.matches(context, "com.garlalin", "e96fd5be8d8faaa6e88473e3b94ddf4d4766707bd38ea6e493303ef85d0fc9c1")) {
                                platform = "android-universal";
                            }
                        }
                        catch (PackageManager.NameNotFoundException notFound) {
                            // The reference package is not installed; keep the rotated platform
                        }
                    }
                    result.success(platform);
                    return;
                }
                case 553440171: {
                    if (!method.equals("canInstall")) break;
                    // Reports whether the system currently lets this app request package installs.
                    result.success(context.getPackageManager().canRequestPackageInstalls());
                    return;
                }
                case -1421272810: {
                    if (!method.equals("validate")) break;
                    String path = (String) call.argument("path");
                    // validate returns nothing, so TRUE is only sent when it does not throw; a
                    // thrown exception goes to the catch below.
                    ApkInstaller.validate(context, path != null ? path : "");
                    result.success(Boolean.TRUE);
                    return;
                }
            }
            result.notImplemented();
        }
        catch (Exception exception) {
            // An exception without a message is reported as update.invalidPackage, always under
            // the app_update error code.
            String message = exception.getMessage();
            if (message == null) {
                message = "update.invalidPackage";
            }
            result.error("app_update", message, null);
        }
    }

    private final void handleMigration(MethodCall call, MethodResult result) {
        String method = (String) call.method;
        // Both migration calls run a MeasureTask on the activity's worker, which settles result;
        // note the argument order differs from the measureDevice constructor.
        if (method.equals("readPackageMigration") || method.equals("stagePackageMigration")) {
            MainActivity mainActivity = this.activity;
            mainActivity.worker.execute(new MeasureTask(call, mainActivity, result));
            return;
        }
        if (method.equals("readLegacyState")) {
            // Mode 2 of ApplicationsTask on the shared scheduler; the applications and
            // castingApplications calls use modes 0 and 1.
            AppExecutors.scheduler.execute(new ApplicationsTask(this.activity, result, 2));
            return;
        }
        result.notImplemented();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        switch (this.kind) {
            case 0: {
                this.handleReady(call, result);
                return;
            }
            case 1: {
                this.handleAppUpdate(call, result);
                return;
            }
            case 2: {
                this.handleMigration(call, result);
                return;
            }
        }
        // General path for any kind other than 0, 1 or 2.
        MainActivity mainActivity = this.activity;
        try {
            String method = (String) call.method;
            // Cases that break instead of returning (resources, notificationLabel, testNode,
            // status, probe, measure, exitInformation) continue to the measure gate and tunnel
            // forwarding after the switch; every other matched case settles result itself or hands
            // it to a task.
            switch (method) {
                case "resources":
                    break;
                case "setConnectionNotifications": {
                    // Only an argument equal to Boolean.TRUE enables; a missing or non-boolean
                    // value counts as false.
                    boolean enabled = ObjectsUtil.equal(call.argument("enabled"), Boolean.TRUE);
                    AppExecutors.scheduler.execute(new ConnectionNotificationTask(mainActivity, enabled, result, 1));
                    return;
                }
                case "castingApplications":
                    AppExecutors.scheduler.execute(new ApplicationsTask(mainActivity, result, 1));
                    return;
                case "launchBypassApplication": {
                    String packageName = (String) call.argument("package");
                    // The leanback feature marks a television device, which changes which default
                    // app is looked up.
                    boolean television = mainActivity.getPackageManager().hasSystemFeature("android.software.leanback");
                    Intent intent;
                    // Without a package the TV or phone YouTube app is tried, falling back to a
                    // VIEW intent on the website; an explicit package gets no fallback.
                    if (packageName == null) {
                        intent = MainActivity.findLaunchIntent(mainActivity, television,
                                television ? "com.google.android.youtube.tv" : "com.google.android.youtube");
                        if (intent == null) {
                            Uri uri = Uri.parse("https://www.youtube.com/");
                            intent = new Intent("android.intent.action.VIEW", uri);
                        }
                    } else {
                        intent = MainActivity.findLaunchIntent(mainActivity, television, packageName);
                    }
                    // Only reachable as null for an explicit package that has no launch intent.
                    if (intent == null) {
                        result.error("application", "Application unavailable", null);
                        return;
                    }
                    mainActivity.startActivity(intent);
                    result.success(null);
                    return;
                }
                case "networkCounters": {
                    ConnectivityManager connectivityManager = mainActivity.getSystemService(ConnectivityManager.class);
                    // Device-wide totals from TrafficStats, not per-app counts; networkAvailable
                    // is true whenever any active network exists.
                    MapEntry received = new MapEntry("received", TrafficStats.getTotalRxBytes());
                    MapEntry sent = new MapEntry("sent", TrafficStats.getTotalTxBytes());
                    boolean networkAvailable = connectivityManager.getActiveNetwork() != null;
                    MapEntry[] pairs = new MapEntry[]{received, sent, new MapEntry("networkAvailable", networkAvailable)};
                    result.success(MapUtils.mapOf(pairs));
                    return;
                }
                case "notificationLabel":
                    break;
                case "testNode":
                    break;
                case "setAutoStart": {
                    boolean enabled = ObjectsUtil.equal(call.argument("enabled"), Boolean.TRUE);
                    // commit is synchronous and returns false on failure; the thrown exception is
                    // caught below and becomes an error result named after the method.
                    if (!mainActivity.getSharedPreferences("background_reliability", 0).edit()
                            .putBoolean("boot", enabled).commit()) {
                        throw new IllegalStateException("Unable to save autostart preference");
                    }
                    result.success(ReliabilityHelper.state(mainActivity));
                    return;
                }
                case "status":
                    break;
                case "testConnectionNotification": {
                    SharedPreferences preferences = mainActivity.getSharedPreferences("notification_permission", 0);
                    // elapsedRealtime restarts at boot; requiring now >= lastTest lets a value
                    // saved before a reboot stop blocking. Example: lastTest 100000 and now 130000
                    // gives 30000 < 60000, so nothing is shown.
                    long now = SystemClock.elapsedRealtime();
                    long lastTest = preferences.getLong("lastTest", -1L);
                    boolean shown;
                    // At most one test notification per minute
                    if (lastTest >= 0L && now >= lastTest && now - lastTest < 60000L) {
                        shown = false;
                    } else {
                        shown = NetworkUtils.showNotification(mainActivity, MessageResources.get("native.message005"),
                                MessageResources.get("native.message006"), 13, 15000L);
                        // The cooldown starts only after a notification was actually shown, so a
                        // failed attempt can be retried at once.
                        if (shown) {
                            preferences.edit().putLong("lastTest", now).apply();
                        }
                    }
                    result.success(shown);
                    return;
                }
                case "externalTunnel":
                    result.success(TunnelStatus.current(mainActivity));
                    return;
                case "deviceTelemetry": {
                    MapEntry androidVersion = new MapEntry("androidVersion", Build.VERSION.RELEASE);
                    MapEntry androidSdk = new MapEntry("androidSdk", Build.VERSION.SDK_INT);
                    MapEntry manufacturer = new MapEntry("manufacturer", Build.MANUFACTURER);
                    MapEntry model = new MapEntry("model", Build.MODEL);
                    // The reported user agent is the system WebView default with " VpnApp/" and
                    // the app version appended, using "unknown" when none is given.
                    String defaultUserAgent = WebSettings.getDefaultUserAgent(mainActivity);
                    String appVersion = (String) call.argument("appVersion");
                    if (appVersion == null) {
                        appVersion = "unknown";
                    }
                    MapEntry[] pairs = new MapEntry[]{androidVersion, androidSdk, manufacturer, model,
                            new MapEntry("userAgent", defaultUserAgent + " VpnApp/" + appVersion)};
                    result.success(MapUtils.mapOf(pairs));
                    return;
                }
                case "probe":
                    break;
                case "notificationPermission": {
                    NotificationManager notificationManager = mainActivity.getSystemService(NotificationManager.class);
                    boolean enabled;
                    // Enabled needs app-level notifications on and the connection_alerts channel
                    // either not created yet or not at importance 0, which is IMPORTANCE_NONE.
                    if (notificationManager.areNotificationsEnabled()) {
                        NotificationChannel channel = notificationManager.getNotificationChannel("connection_alerts");
                        enabled = channel == null || channel.getImportance() != 0;
                    } else {
                        enabled = false;
                    }
                    result.success(enabled);
                    return;
                }
                case "openNotificationSettings":
                    mainActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                            .putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName()));
                    result.success(null);
                    return;
                case "requestNotifications": {
                    // Only one permission request may wait at a time; a second caller gets busy
                    // while pendingPermission is set.
                    if (mainActivity.pendingPermission != null) {
                        result.error("busy", MessageResources.get("native.message056"), null);
                        return;
                    }
                    NotificationManager notificationManager = mainActivity.getSystemService(NotificationManager.class);
                    boolean enabled;
                    if (notificationManager.areNotificationsEnabled()) {
                        NotificationChannel channel = notificationManager.getNotificationChannel("connection_alerts");
                        enabled = channel == null || channel.getImportance() != 0;
                    } else {
                        enabled = false;
                    }
                    SharedPreferences preferences = mainActivity.getSharedPreferences("notification_permission", 0);
                    boolean explicit = ObjectsUtil.equal(call.argument("explicit"), Boolean.TRUE);
                    // Already enabled answers TRUE without touching the asked flag or prompting.
                    if (enabled) {
                        result.success(Boolean.TRUE);
                        return;
                    }
                    // Prompts only on API 33+ while POST_NOTIFICATIONS is not granted, and then
                    // either on the first request or when explicit and the system still allows a
                    // rationale. Example: asked already, explicit true, rationale false gives no
                    // prompt, so settings open instead and FALSE is returned.
                    if (Build.VERSION.SDK_INT >= 33
                            && mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != 0
                            && (!preferences.getBoolean("asked", false) || explicit
                            && mainActivity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"))) {
                        // The result is parked in pendingPermission and not settled here; the
                        // permission callback must answer it.
                        preferences.edit().putBoolean("asked", true).apply();
                        mainActivity.pendingPermission = result;
                        mainActivity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 719);
                        return;
                    }
                    if (explicit) {
                        mainActivity.startActivity(new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                                .putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName()));
                    }
                    result.success(Boolean.FALSE);
                    return;
                }
                case "measureDevice":
                    // The worker task settles result; this call returns immediately.
                    mainActivity.worker.execute(new MeasureTask(mainActivity, call, result));
                    return;
                case "disconnect": {
                    // An outstanding connect is failed as cancelled before the tunnel is
                    // deactivated, so its caller is never left waiting.
                    MethodResult connectResult = mainActivity.pendingConnect;
                    if (connectResult != null) {
                        connectResult.error("cancelled", MessageResources.get("native.message058"), null);
                    }
                    mainActivity.pendingConnect = null;
                    mainActivity.pendingOptions = null;
                    mainActivity.tunnel().setActive(false, new TaskDispatcher(10, result));
                    return;
                }
                case "openVpnSettings":
                    mainActivity.startActivity(new Intent("android.settings.VPN_SETTINGS"));
                    result.success(null);
                    return;
                case "setUiLanguage": {
                    String language = (String) call.argument("language");
                    if (language == null) {
                        language = "en";
                    }
                    // apply writes asynchronously, unlike setAutoStart, so no save failure is
                    // reported here; a missing language is stored as en.
                    mainActivity.getSharedPreferences("garlalin_ui", 0).edit().putString("language", language).apply();
                    result.success(null);
                    return;
                }
                case "applications":
                    AppExecutors.scheduler.execute(new ApplicationsTask(mainActivity, result, 0));
                    return;
                case "measure":
                    break;
                case "connect": {
                    // Only one connect may be outstanding; later callers get busy until
                    // pendingConnect is cleared.
                    if (mainActivity.pendingConnect != null) {
                        result.error("busy", MessageResources.get("native.message057"), null);
                        return;
                    }
                    Map map = (Map) call.arguments;
                    // Options and result are stored before VpnService.prepare, because a non-null
                    // intent means the user must grant VPN consent and the request is then
                    // completed from the activity result under request code 718.
                    mainActivity.pendingOptions = new JSONObject(map);
                    mainActivity.pendingConnect = result;
                    Intent intent = VpnService.prepare(mainActivity);
                    if (intent != null) {
                        mainActivity.startActivityForResult(intent, 718);
                        return;
                    }
                    // With consent already held, the stored pair is read back; null checks cover
                    // the fields having been cleared in the meantime.
                    MethodResult connectResult = mainActivity.pendingConnect;
                    if (connectResult == null) {
                        return;
                    }
                    JSONObject options = mainActivity.pendingOptions;
                    if (options == null) {
                        return;
                    }
                    // Cleared before invoking so the next connect is not refused as busy;
                    // ResultCallback settles connectResult.
                    mainActivity.pendingConnect = null;
                    mainActivity.pendingOptions = null;
                    mainActivity.tunnel().invoke("connect", options, new ResultCallback(connectResult, mainActivity));
                    return;
                }
                case "openWebsite": {
                    String url = (String) call.argument("url");
                    Uri uri = Uri.parse(url == null ? "https://vpn-app.example/" : url);
                    if (Lists.contains(ListFactory.listOf(new String[]{"http", "https"}), uri.getScheme())) {
                        String host = uri.getHost();
                        if (host != null && host.length() != 0) {
                            String userInfo = uri.getUserInfo();
                            if (userInfo == null || userInfo.length() == 0) {
                                mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                                result.success(null);
                                return;
                            }
                        }
                    }
                    result.error("url", "Invalid web address", null);
                    return;
                }
                case "openReliabilitySettings": {
                    String target = (String) call.argument("target");
                    // A missing target defaults to background.
                    result.success(ReliabilityHelper.settings(mainActivity, target == null ? "background" : target));
                    return;
                }
                case "monitorOptions": {
                    Map map = (Map) call.arguments;
                    JSONObject options = new JSONObject(map);
                    // AtomicFile writes the JSON to monitor-settings.json so a failed write leaves
                    // the previous file intact; failWrite discards the partial data and the
                    // rethrow becomes an error result.
                    File file = FileUtils.child(mainActivity.getFilesDir(), "monitor-settings.json");
                    AtomicFile atomicFile = new AtomicFile(file);
                    FileOutputStream stream = atomicFile.startWrite();
                    try {
                        byte[] bytes = options.toString().getBytes(TextCharsets.DEFAULT);
                        stream.write(bytes);
                        atomicFile.finishWrite(stream);
                    } catch (Exception writeError) {
                        atomicFile.failWrite(stream);
                        throw writeError;
                    }
                    // visible is added after saving, so the stored file holds only the caller's
                    // options while the tunnel also receives the visibility flag.
                    options.put("visible", mainActivity.visible);
                    mainActivity.tunnel().invoke("monitorOptions", options, new ResultCallback(0, result));
                    return;
                }
                case "openTelegramProxy": {
                    String url = (String) call.argument("url");
                    if (url == null) {
                        url = "";
                    }
                    Pattern pattern = Pattern.compile("tg://proxy[?]server=127[.]0[.]0[.]1&port=" + 21443 + "&secret=dd[0-9a-f]{32}");
                    if (!pattern.matcher(url).matches()) {
                        result.error("telegram", "Invalid Telegram proxy address", null);
                        return;
                    }
                    Uri uri = Uri.parse(url);
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                    result.success(null);
                    return;
                }
                case "reliabilityStatus":
                    result.success(ReliabilityHelper.state(mainActivity));
                    return;
                case "exitInformation":
                    break;
                default:
                    result.notImplemented();
                    return;
            }
            // Measurements only run while the app is visible and the screen is on
            if (((String) call.method).equals("measure")
                    && !(mainActivity.visible && mainActivity.getSystemService(PowerManager.class).isInteractive())) {
                // Answers with ok false and reason cancelled instead of forwarding to the tunnel.
                MapEntry[] pairs = new MapEntry[]{new MapEntry("ok", Boolean.FALSE), new MapEntry("reason", "cancelled")};
                result.success(MapUtils.mapOf(pairs));
                return;
            }
            // Remaining calls are forwarded to the tunnel with their arguments
            Object arguments = call.arguments;
            // Arguments that are not a Map, including null, are sent as an empty JSON object.
            Map map = arguments instanceof Map ? (Map) arguments : null;
            JSONObject options = map != null ? new JSONObject(map) : new JSONObject();
            if (((String) call.method).equals("status")) {
                // status is the only forwarded call that also carries the activity's visibility.
                options.put("visible", mainActivity.visible);
            }
            // StatusCallback receives the call, activity and result, and settles result once the
            // tunnel answers.
            mainActivity.tunnel().invoke((String) call.method, options, new StatusCallback(call, mainActivity, result));
        }
        catch (Throwable throwable) {
            // The method name doubles as the error code, and the error text is built with the
            // current pendingOptions.
            String method = (String) call.method;
            result.error(method, AppExecutors.errorText(method, throwable, mainActivity.pendingOptions), null);
            // A failed connect must not leave pendingConnect set, or every later connect would be
            // refused as busy.
            if (ObjectsUtil.equal((String) call.method, "connect")) {
                mainActivity.pendingConnect = null;
                mainActivity.pendingOptions = null;
            }
            // Clears the parked permission result, since a failed request will never receive a
            // permission callback.
            if (ObjectsUtil.equal((String) call.method, "requestNotifications")) {
                mainActivity.pendingPermission = null;
            }
        }
    }
}
