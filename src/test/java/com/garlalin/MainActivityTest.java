/*
 * Robolectric tests that drive MainActivity through its method channels and check replies, started
 * activities, notifications, preferences and the VPN service. Each test launches the activity with
 * Start.launch after setting VPN consent to refused. The helpers split calls into those that must
 * be answered at once (call, val, err) and those that may stay open while a dialog waits (send);
 * started pops the next launched activity, so each check consumes one.
 */
package com.garlalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import host.Start;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import shadows.ShadowVpnConsent;
import unnamed.MethodCall;
import unnamed.MethodChannels;
import unnamed.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String POST = "android.permission.POST_NOTIFICATIONS";
    MainActivity a;

    @Before
    public void launch() throws Exception {
        // Consent is set through static shadow state, so it is reset before and after every test;
        // a test that needs it granted sets it itself.
        ShadowVpnConsent.grantConsent(false);
        a = Start.launch();
    }

    @After
    public void consentBack() {
        ShadowVpnConsent.grantConsent(false);
    }

    /**
     * Builds a map from alternating keys and values, so map("a", 1) is {a=1}; an odd count throws
     * on the missing value.
     */
    static Map map(Object... kv) {
        Map m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * A zero latch count means the reply was already given synchronously; the method name labels a
     * failure.
     */
    MethodResult call(String channel, String method, Object args) throws Exception {
        MethodResult r = Start.call(a, channel, method, args);
        assertEquals(method, 0, r.done.getCount());
        return r;
    }

    /** The reply's value, which must not be an error. */
    Object val(String channel, String method, Object args) throws Exception {
        // Shows the error message when an error code comes back, and also fails on a
        // not-implemented answer.
        MethodResult r = call(channel, method, args);
        assertNull(method + ": " + r.errorMessage, r.errorCode);
        assertFalse(r.notImplemented);
        return r.value;
    }

    Object val(String method, Object args) throws Exception {
        return val("main", method, args);
    }

    /**
     * Returns only the error code, which is null when the call succeeded.
     */
    String err(String method, Object args) throws Exception {
        return call("main", method, args).errorCode;
    }

    /** A call that may stay unanswered (a dialog is open). */
    static MethodResult send(String method, Object args) {
        MethodResult r = new MethodResult();
        MethodChannels.invoke("main", new MethodCall(method, args), r);
        return r;
    }

    /**
     * Removes and returns the next started activity, or null when none was started.
     */
    Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void connectStatusDisconnect() throws Exception {
        // A minimal config: engine settings as a JSON string, the local proxy address and a
        // display name.
        Map config = map("mihomo", "{\"mixed-port\": 7890}", "localProxy", "http://127.0.0.1:7890", "connectionName", "Node A");
        assertEquals(true, ((Map) val("connect", config)).get("running"));
        // Start.service exposes the running service, so its own statusJson serves as the expected
        // status.
        LineVpnService service = Start.service;
        JSONObject expected = service.statusJson();
        Map status = (Map) val("status", null);
        // Only these keys are compared; samples is checked only for presence.
        for (String key : Arrays.asList("running", "active", "wanted", "localProxy", "testing")) {
            assertEquals(key, expected.get(key), status.get(key));
        }
        assertTrue(status.containsKey("samples"));
        assertNull(val("disconnect", null));
        // After disconnect the service has stopped, reports itself inactive, and the activity's
        // tunnel client has dropped its binding.
        assertFalse(service.running);
        assertFalse(service.statusJson().getBoolean("active"));
        assertFalse(a.tunnel().bound);
        // A second connect after disconnect must bind and run again.
        assertEquals(true, ((Map) val("connect", config)).get("running"));
        assertNull(val("disconnect", null));
    }

    @Test
    public void consentRefusedBusyAndCatchAll() throws Exception {
        // With no arguments, connect and monitorOptions fail with an error code equal to the
        // method name.
        assertEquals("connect", err("connect", null));
        assertEquals("monitorOptions", err("monitorOptions", null));
        assertNull(a.pendingConnect);
        // This connect opens the consent dialog and stays unanswered; a second connect meanwhile
        // is refused with busy.
        MethodResult first = send("connect", map("mihomo", "{}"));
        assertEquals("busy", send("connect", map("mihomo", "{}")).errorCode);
        ShadowActivity.IntentForResult dialog = shadowOf(a).getNextStartedActivityForResult();
        // 718 is the request code the activity uses for the consent dialog.
        assertEquals(718, dialog.requestCode);
        // Cancelling the dialog answers the waiting call with cancelled and clears pendingConnect.
        shadowOf(a).receiveResult(dialog.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", first.errorCode);
        assertNull(a.pendingConnect);
        // Disconnect also ends a connect still waiting on the dialog, answering it with cancelled.
        MethodResult second = send("connect", map("mihomo", "{}"));
        assertNull(val("disconnect", null));
        assertEquals("cancelled", second.errorCode);
        assertNull(a.pendingOptions);
        // Unknown methods get the not-implemented answer rather than an error.
        assertTrue(call("main", "noSuchMethod", null).notImplemented);
    }

    @Test
    public void readyHandsOverQueueOnce() throws Exception {
        // ready returns the queued events once and empties the queue, so the first and third calls
        // give empty lists; it also sets the ready flag.
        assertEquals(List.of(), val("ready", "ready", null));
        a.pendingReady.add("event-1");
        a.pendingReady.add("event-2");
        assertEquals(List.of("event-1", "event-2"), val("ready", "ready", null));
        assertEquals(List.of(), val("ready", "ready", null));
        assertTrue(a.ready);
        // Only the exact method name is handled.
        assertTrue(call("ready", "readyX", null).notImplemented);
    }

    @Test
    public void appUpdate() throws Exception {
        assertEquals("android-garlalin-rotated", val("update", "platform", null));
        shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
        // canInstall follows the package manager's install-permission flag.
        assertEquals(true, val("update", "canInstall", null));
        File junk = new File(a.getFilesDir(), "junk.apk");
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        // Three bad inputs, no arguments, a file that is not a package and a missing path, are
        // each rejected by validate and install with the same code and message.
        for (Object args : Arrays.asList(null, map("path", junk.getPath()), map("path", "/no/such.apk"))) {
            for (String method : Arrays.asList("validate", "install")) {
                MethodResult r = call("update", method, args);
                assertEquals("app_update", r.errorCode);
                assertEquals("update.invalidPackage", r.errorMessage);
            }
        }
        // A package file that parses fails one step later, with signatureMismatch instead.
        MethodResult other = call("update", "validate", map("path", new File("target/resources.ap_").getAbsolutePath()));
        assertEquals("app_update", other.errorCode);
        assertEquals("update.signatureMismatch", other.errorMessage);
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // An intent carrying EXTRA_INTENT makes the activity start the wrapped intent, here an
        // install confirmation.
        a.onNewIntent(new Intent().putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), started().getAction());
        // download is not handled on the update channel.
        assertTrue(call("update", "download", null).notImplemented);
    }

    @Test
    public void packageMigrationAndLegacyState() throws Exception {
        // Nothing is staged at first, so the read gives null.
        assertNull(val("migration", "readPackageMigration", null));
        Map staged = map("token", "t-1", "items", List.of("a", "b"));
        assertEquals(true, val("migration", "stagePackageMigration", staged));
        // A non-map argument is refused with the method name as error code, and the staged value
        // stays as it was.
        assertEquals("stagePackageMigration", call("migration", "stagePackageMigration", "text").errorCode);
        assertEquals(staged, val("migration", "readPackageMigration", null));
        // Legacy state comes from legacy-state.json in the files directory: null while the file is
        // absent, its JSON as a map once it is written.
        assertNull(val("migration", "readLegacyState", null));
        Files.write(new File(a.getFilesDir(), "legacy-state.json").toPath(), "{\"wanted\":true}".getBytes());
        assertEquals(map("wanted", true), val("migration", "readLegacyState", null));
        assertTrue(call("migration", "other", null).notImplemented);
    }

    /**
     * Registers a fake package with a label and optional metadata, plus a main activity whose MAIN
     * filter carries the given category, phone launcher or TV launcher.
     */
    static void install(ShadowPackageManager pm, String pkg, String label, Bundle meta, String category) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.metaData = meta;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Test
    public void applicationsAndBypassLaunch() throws Exception {
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        Bundle cast = new Bundle();
        // The package with this metadata key is the only one listed as a casting app.
        cast.putString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME", "x.Options");
        install(pm, "org.example.maps", "Maps", null, Intent.CATEGORY_LAUNCHER);
        install(pm, "org.example.cast", "Cast", cast, Intent.CATEGORY_LAUNCHER);
        install(pm, "org.example.tv", "Tv", null, Intent.CATEGORY_LEANBACK_LAUNCHER);
        // contains is used because the list may hold other installed packages.
        List apps = (List) val("applications", null);
        assertTrue(apps.contains(map("package", "org.example.maps", "label", "Maps")));
        assertTrue(apps.contains(map("package", "org.example.cast", "label", "Cast")));
        assertEquals(List.of(map("package", "org.example.cast", "label", "Cast")), val("castingApplications", null));
        assertNull(val("launchBypassApplication", map("package", "org.example.maps")));
        assertEquals("org.example.maps", started().getComponent().getPackageName());
        // An unknown package and a TV-only app on a phone both fail with application and start
        // nothing.
        assertEquals("application", err("launchBypassApplication", map("package", "no.such.pkg")));
        assertEquals("application", err("launchBypassApplication", map("package", "org.example.tv")));
        assertNull(started());
        // Without arguments the call opens an https web page instead.
        assertNull(val("launchBypassApplication", null));
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https", web.getData().getScheme());
        // Once the device reports the leanback feature, the TV app launches and the phone-launcher
        // app is refused.
        pm.setSystemFeature("android.software.leanback", true);
        assertNull(val("launchBypassApplication", map("package", "org.example.tv")));
        assertEquals("org.example.tv", started().getComponent().getPackageName());
        assertEquals("application", err("launchBypassApplication", map("package", "org.example.maps")));
    }

    @Test
    public void connectionAlerts() throws Exception {
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // With notifications allowed, the test alert is posted under id 13.
        assertEquals(true, val("notificationPermission", null));
        assertEquals(true, val("testConnectionNotification", null));
        assertNotNull(shadowOf(nm).getNotification(13));
        // Cleared so that the next check sees only a new post.
        nm.cancelAll();
        // 59 s later a repeat is refused and posts nothing; 2 s after that, 61 s from the first,
        // it works again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        assertEquals(false, val("testConnectionNotification", null));
        assertNull(shadowOf(nm).getNotification(13));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertEquals(true, val("testConnectionNotification", null));
        // Opens this app's notification settings, naming the package in the APP_PACKAGE extra.
        assertNull(val("openNotificationSettings", null));
        Intent settings = started();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals("com.garlalin", settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // The string "yes" counts as off: the reply is false, the permission check then reports
        // false, and even past the cooldown no test alert goes out.
        assertEquals(false, val("setConnectionNotifications", map("enabled", "yes")));
        assertEquals(false, val("notificationPermission", null));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertEquals(false, val("testConnectionNotification", null));
    }

    @Test
    public void notificationPermissionFlow() throws Exception {
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        // With notifications off, the request asks for the runtime permission with request code
        // 719 and keeps the result pending; a second request meanwhile is refused with busy.
        shadowOf(nm).setNotificationsEnabled(false);
        MethodResult first = send("requestNotifications", null);
        assertSame(first, a.pendingPermission);
        assertEquals(719, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals("busy", send("requestNotifications", map("explicit", true)).errorCode);
        shadowOf(nm).setNotificationsEnabled(true);
        // Granting (result 0) while notifications are enabled answers the waiting call with true
        // and clears pendingPermission.
        a.onRequestPermissionsResult(719, new String[]{POST}, new int[]{0});
        assertEquals(true, first.value);
        assertNull(a.pendingPermission);
        // Cleared so that only activities started from here on are seen.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(nm).setNotificationsEnabled(false);
        // With notifications off again, a plain request answers false at once and opens nothing,
        // an explicit one answers false and opens the app's notification settings, and once
        // notifications are enabled an explicit request answers true.
        assertEquals(false, val("requestNotifications", null));
        assertNull(started());
        assertEquals(false, val("requestNotifications", map("explicit", true)));
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started().getAction());
        shadowOf(nm).setNotificationsEnabled(true);
        assertEquals(true, val("requestNotifications", map("explicit", true)));
    }

    @Test
    public void backgroundReliability() throws Exception {
        // setAutoStart returns the same state map that reliabilityStatus gives and stores boot in
        // the background_reliability preferences.
        Map state = (Map) val("setAutoStart", map("enabled", true));
        assertEquals(true, state.get("boot"));
        assertTrue(a.getSharedPreferences("background_reliability", 0).getBoolean("boot", false));
        assertEquals(state, val("reliabilityStatus", null));
        // A non-boolean enabled value turns auto start off.
        assertEquals(false, ((Map) val("setAutoStart", map("enabled", "yes"))).get("boot"));
        // Without a target the battery-optimization screen opens; target app opens the app details
        // screen for this package.
        assertEquals(true, val("openReliabilitySettings", null));
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", started().getAction());
        assertEquals(true, val("openReliabilitySettings", map("target", "app")));
        assertEquals("package:com.garlalin", started().getDataString());
        // An unknown target answers false and starts nothing.
        assertEquals(false, val("openReliabilitySettings", map("target", "nope")));
        assertNull(started());
    }

    @Test
    public void deviceInformationAndMeasure() throws Exception {
        // networkCounters reports network availability and byte counts as Long values.
        Map counters = (Map) val("networkCounters", null);
        assertEquals(true, counters.get("networkAvailable"));
        assertTrue(counters.get("received") instanceof Long);
        // The user agent ends with the given app version, or with unknown when none is given; the
        // SDK level is the one the test runs on.
        Map telemetry = (Map) val("deviceTelemetry", map("appVersion", "2.5"));
        assertEquals(35, telemetry.get("androidSdk"));
        assertTrue(((String) telemetry.get("userAgent")).endsWith(" VpnApp/2.5"));
        assertTrue(((String) ((Map) val("deviceTelemetry", null)).get("userAgent")).endsWith(" VpnApp/unknown"));
        // externalTunnel is false with no VPN network, true once a VPN network exists while
        // consent is refused, and false again when consent is held, since the VPN could then be
        // this app's.
        assertEquals(false, val("externalTunnel", null));
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        Network vpn = ShadowNetwork.newInstance(101);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).addNetwork(vpn, null);
        shadowOf(cm).setNetworkCapabilities(vpn, caps);
        assertEquals(true, val("externalTunnel", null));
        ShadowVpnConsent.grantConsent(true);
        assertEquals(false, val("externalTunnel", null));
        // A local server on a free port answers 204 with no body, which measureDevice reports as
        // ok with that status.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        server.start();
        try {
            Map m = (Map) val("measureDevice", map("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            assertEquals(true, m.get("ok"));
            assertEquals(204, m.get("status"));
        } finally {
            server.stop(0);
        }
        // Without a url the measurement is not ok.
        assertEquals(false, ((Map) val("measureDevice", null)).get("ok"));
        // After onStop, measure answers ok false with reason cancelled instead of connecting.
        a.onStop();
        assertEquals(map("ok", false, "reason", "cancelled"), val("measure", map("url", "http://127.0.0.1:1/")));
    }

    @Test
    public void outwardLinksAndLanguage() throws Exception {
        // openWebsite opens a plain https address as given; user info, another scheme, an empty
        // host or a missing scheme fail with url and start nothing.
        assertNull(val("openWebsite", map("url", "https://example.org/a")));
        assertEquals("https://example.org/a", started().getDataString());
        for (String bad : Arrays.asList("https://u@example.org/", "ftp://example.org/", "https:///x", "example.org")) {
            assertEquals(bad, "url", err("openWebsite", map("url", bad)));
        }
        assertNull(started());
        // openTelegramProxy accepts this exact link; null, changed case, an extra parameter or
        // another port fail with telegram and start nothing.
        String link = "tg://proxy?server=127.0.0.1&port=21443&secret=dd0123456789abcdef0123456789abcdef";
        assertNull(val("openTelegramProxy", map("url", link)));
        assertEquals(link, started().getDataString());
        for (String bad : Arrays.asList(null, link.toUpperCase(), link + "&x=1", link.replace("21443", "21444"))) {
            assertEquals("telegram", err("openTelegramProxy", map("url", bad)));
        }
        assertNull(started());
        // openVpnSettings opens the system VPN settings.
        assertNull(val("openVpnSettings", null));
        assertEquals("android.settings.VPN_SETTINGS", started().getAction());
        // setUiLanguage stores the language in the UI preferences, and without one it stores en.
        assertNull(val("setUiLanguage", map("language", "de")));
        assertEquals("de", a.getSharedPreferences("garlalin_ui", 0).getString("language", null));
        assertNull(val("setUiLanguage", null));
        assertEquals("en", a.getSharedPreferences("garlalin_ui", 0).getString("language", null));
    }
}
