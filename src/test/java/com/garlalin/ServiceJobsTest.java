package com.garlalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.IpPrefix;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;

import com.sun.net.httpserver.HttpServer;

import host.Start;

import io.github.valnesfjord.tgwsproxyrs.NativeProxy;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mobile.Mobile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import shadows.ShadowVpnBuilder;
import shadows.ShadowVpnConsent;
import unnamed.ByeDpiController;
import unnamed.ConfigStore;
import unnamed.ConnectionAlertState;
import unnamed.HealthSample;
import unnamed.MessageHandler;
import unnamed.MapUtils;
import unnamed.MessageResources;
import unnamed.MethodResult;
import unnamed.VpnServiceTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceJobsTest.OwnerShadow.class)
public class ServiceJobsTest {
    static int owner;

    @Implements(ConnectivityManager.class)
    public static class OwnerShadow extends ShadowConnectivityManager {
        @Implementation
        protected int getConnectionOwnerUid(int protocol, InetSocketAddress local, InetSocketAddress remote) {
            return owner;
        }
    }

    Application app;
    HttpServer http;
    ServerSocket blackhole;
    final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    final List<Message> replies = new ArrayList<>();
    Messenger client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowVpnConsent.grantConsent(true);
        MessageResources.table = null;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            seen.add(ex.getRequestURI().toString());
            if (path.startsWith("/busy")) {
                ex.getResponseHeaders().add("Retry-After", path.substring(5));
            }
            ex.sendResponseHeaders(path.startsWith("/busy") ? 429 : 200, -1);
            ex.close();
        });
        http.start();
        blackhole = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        client = new Messenger(new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m))));
    }

    @After
    public void tearDown() throws Exception {
        http.stop(0);
        blackhole.close();
        NativeProxy.nativeStop();
        Mobile.stop();
    }

    String proxy() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    Map<String, Object> config(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("mihomo", "{\"mixed-port\": 7890}");
        map.put("proxy", proxy());
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    MainActivity connect(Object... pairs) throws Exception {
        MainActivity a = Start.launch();
        MethodResult r = Start.call(a, "main", "connect", config(pairs));
        assertNull(r.errorMessage, r.errorCode);
        return a;
    }

    void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    void send(LineVpnService service, String method, JSONObject options, int id) throws Exception {
        Message m = Message.obtain(null, MessageHandler.REQUEST, id, 0);
        Bundle data = new Bundle();
        data.putString(MessageHandler.METHOD, method);
        data.putString(MessageHandler.OPTIONS, options.toString());
        m.setData(data);
        m.replyTo = client;
        service.engineMessenger.send(m);
    }

    JSONObject payload(int i) throws Exception {
        return new JSONObject(replies.get(i).getData().getString(MessageHandler.PAYLOAD));
    }

    Network addNetwork(int handle, int transport, boolean unmetered, String dns) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(handle);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        if (unmetered) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        LinkProperties links = new LinkProperties();
        if (dns != null) {
            links.setDnsServers(Arrays.asList(InetAddress.getByName(dns)));
        }
        shadowOf(cm).addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkCapabilities(network, caps);
        shadowOf(cm).setLinkProperties(network, links);
        return network;
    }

    void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void connectBuildsTunnelAndStopTearsDown() throws Exception {
        install("com.example.one", "com.example.two");
        MainActivity a = connect("telegram", true, "bypassHealth", false, "localProxy", "http://" + proxy(),
                "bypassApplications", Arrays.asList("com.example.one", "com.example.gone"),
                "connectionName", " Made\u0007up \t node ", "connectionNumber", 3);
        LineVpnService service = Start.service;
        assertTrue(service.running && service.wanted);
        ShadowVpnBuilder tunnel = ShadowVpnBuilder.established;
        assertEquals(Arrays.asList("com.garlalin", "com.example.one"), tunnel.disallowedApplications);
        assertTrue(tunnel.routes.containsAll(Arrays.asList("11.0.0.0/8", "8.0.0.0/7", "fdfe:dcba:9876:0:0:0:0:0/126")));
        assertFalse(tunnel.routes.contains("10.0.0.0/8"));
        assertEquals(Arrays.asList("198.18.0.2"), tunnel.dnsServers);
        assertEquals(1, tunnel.underlyingNetworks.length);
        assertTrue(NativeProxy.nativeIsRunning());
        String secret = app.getSharedPreferences("telegram_proxy", 0).getString("secret", "");
        assertTrue(secret.matches("[0-9a-f]{32}"));
        until(() -> Boolean.TRUE.equals(service.healthy));
        Map status = (Map) Start.call(a, "main", "status", null).value;
        assertEquals("tg://proxy?server=127.0.0.1&port=21443&secret=dd" + secret, status.get("telegramProxy"));
        assertTrue((Boolean) status.get("active"));
        assertTrue(status.containsKey("samples") && status.containsKey("probes"));
        assertTrue(service.screenOn);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertNotNull(ConfigStore.load(app));
        File marker = new File(app.getFilesDir(), "connection-wanted");
        assertTrue(marker.exists());
        service.updateNotification(service.statusText);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11);
        assertEquals("#3 \u00b7 Made up node", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("\u25cf native.message043 \u00b7 00:00:"));

        assertEquals("stop", shadowOf(n.actions[0].actionIntent).getSavedIntent().getAction());
        MethodResult off = Start.call(a, "main", "disconnect", null);
        assertNull(off.errorCode);
        assertTrue(service.stopped && !service.running && service.tunnelFd == null);
        assertTrue(service.scheduledPool.isShutdown() && service.reconnectFuture == null);
        assertFalse(NativeProxy.nativeIsRunning());
        assertFalse(marker.exists());
        assertTrue(shadowOf(service).isForegroundStopped() && shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("null", Mobile.statistics());
    }

    @Test
    public void connectAfterAStopFromOutsideTheUi() throws Exception {
        MainActivity a = connect();
        LineVpnService first = Start.service;
        shadowOf(first).getLastForegroundNotification().actions[0].actionIntent.send();
        Start.serveHost(app, a);
        assertTrue(first.stopped);
        assertEquals(Boolean.TRUE, ((Map) Start.call(a, "main", "connect", config()).value).get("running"));
        Start.service.onRevoke();
        Start.serveHost(app, a);
        assertEquals(Boolean.TRUE, ((Map) Start.call(a, "main", "connect", config()).value).get("running"));

        // A client that stays bound starts the stopped instance again
        LineVpnService same = Robolectric.buildService(LineVpnService.class).create().get();
        send(same, "connect", new JSONObject(config()), 1);
        until(() -> replies.size() == 1);
        same.onStartCommand(new Intent("stop"), 0, 1);
        send(same, "connect", new JSONObject(config()), 2);
        until(() -> replies.size() == 2);
        assertNull(replies.get(1).getData().getString(MessageHandler.ERROR));
        assertTrue(same.running && !same.probeFuture.isDone());
    }

    @Test
    public void connectRefusalsLeaveErrorAndStop() throws Exception {
        install("com.example.one");
        ShadowVpnConsent.lockdown = true;
        MainActivity a = Start.launch();
        LineVpnService s = Start.service;
        MethodResult r = Start.call(a, "main", "connect", config("bypassApplications", Arrays.asList("com.example.one")));
        assertEquals("connect", r.errorCode);
        assertTrue(r.errorMessage.contains("native.castLockdown"));
        assertTrue(s.stopped && s.reconnectSuppressed && !s.isAutoReconnect());
        assertNotNull(s.lastError);
        ShadowVpnConsent.lockdown = false;

        a = Start.launch();
        s = Start.service;
        r = Start.call(a, "main", "connect", config("applicationMode", "onlySelected",
                "applications", Arrays.asList("com.example.gone", "com.garlalin")));
        assertEquals("connect", r.errorCode);
        assertTrue(s.stopped && s.reconnectSuppressed);

        a = Start.launch();
        s = Start.service;
        r = Start.call(a, "main", "connect", config("mihomo", ""));
        assertEquals("connect", r.errorCode);
        assertFalse(s.running);
        // A failed connect leaves the next one from the same activity working
        assertEquals(Boolean.TRUE, ((Map) Start.call(a, "main", "connect", config()).value).get("running"));

        LineVpnService service = Robolectric.buildService(LineVpnService.class).create().get();
        service.starting = true;
        service.pendingCalls.put(new unnamed.MapEntry(client, 5), "connect");
        service.scheduleDelayedStart(20000L, client, 5);
        ShadowLooper.idleMainLooper(19, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(replies.isEmpty());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(replies.get(0).getData().getString(MessageHandler.ERROR).contains("20000"));
        assertTrue(service.stopped);
    }

    @Test
    public void restoreAndBootReceiver() throws Exception {
        LineVpnService service = Robolectric.buildService(LineVpnService.class).create().get();
        ShadowVpnConsent.grantConsent(false);
        service.onStartCommand(new Intent(), 0, 1);
        assertTrue(service.stopped && shadowOf(service).isStoppedBySelf());

        ShadowVpnConsent.grantConsent(true);
        service = Robolectric.buildService(LineVpnService.class).create().get();
        service.onStartCommand(new Intent(), 0, 1);
        assertTrue(service.stopped);

        ConfigStore.save(app, new JSONObject(config()).toString());
        LineVpnService restored = Robolectric.buildService(LineVpnService.class).create().get();
        restored.onStartCommand(new Intent(), 0, 1);
        until(() -> restored.running && !restored.starting);
        assertTrue(restored.wanted && new File(app.getFilesDir(), "connection-wanted").exists());
        restored.onRevoke();
        assertTrue(restored.stopped && !new File(app.getFilesDir(), "connection-wanted").exists());

        BootReceiver boot = new BootReceiver();
        Intent booted = new Intent(Intent.ACTION_BOOT_COMPLETED);
        boot.onReceive(app, booted);
        new File(app.getFilesDir(), "connection-wanted").createNewFile();
        boot.onReceive(app, booted);
        assertNull(shadowOf(app).getNextStartedService());
        app.getSharedPreferences("background_reliability", 0).edit().putBoolean("boot", true).commit();
        boot.onReceive(app, booted);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LineVpnService.class.getName(), start.getComponent().getClassName());
        assertNull(start.getAction());
    }

    @Test
    public void networkChangeRestartsAndWaits() throws Exception {
        connect();
        LineVpnService service = Start.service;
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network wifi = service.findBestNetwork();
        LinkProperties links = new LinkProperties();
        links.setDnsServers(Arrays.asList(InetAddress.getByName("192.0.2.53")));
        shadowOf(cm).setLinkProperties(wifi, links);
        service.networkCallback.onAvailable(wifi);
        until(() -> service.networkState.initialized);
        assertFalse(service.waitingForNetwork);
        Network cell = addNetwork(101, NetworkCapabilities.TRANSPORT_CELLULAR, false, "192.0.2.54");
        int generation = service.networkState.generation;
        shadowOf(cm).removeNetwork(wifi);
        service.networkCallback.onLost(wifi);
        until(() -> service.engineGeneration == 2 && !service.reconnecting);
        assertTrue(service.networkState.generation > generation);
        assertEquals(cell, ShadowVpnConsent.underlyingNetworks[0]);
        assertEquals("192.0.2.54", new JSONObject(Mobile.statistics()).getString("dnsServers"));

        shadowOf(cm).removeNetwork(cell);
        service.networkCallback.onLost(cell);
        until(() -> service.waitingForNetwork);
        assertEquals(Boolean.FALSE, service.healthy);
        assertTrue(service.statusJson().getBoolean("waitingForNetwork"));
        assertEquals(0, ShadowVpnConsent.underlyingNetworks.length);
    }

    @Test
    public void backoffRoutesAndNetworkRules() throws Exception {
        LineVpnService service = Robolectric.buildService(LineVpnService.class).create().get();
        install("com.example.one");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network wifi = addNetwork(200, NetworkCapabilities.TRANSPORT_WIFI, false, "192.0.2.53");
        LinkProperties links = cm.getLinkProperties(wifi);
        links.addRoute(new RouteInfo(new IpPrefix("100.64.0.0/10"), null, null));
        shadowOf(cm).setLinkProperties(wifi, links);
        service.buildTunnel(new JSONObject().put("applicationMode", "onlySelected")
                .put("applications", new JSONArray().put("com.example.one").put("com.garlalin")));
        List<String> routes = ShadowVpnBuilder.established.routes;
        assertEquals(Arrays.asList("com.example.one"), ShadowVpnBuilder.established.allowedApplications);
        assertTrue(routes.containsAll(Arrays.asList("100.0.0.0/10", "100.128.0.0/9")) && !routes.contains("100.64.0.0/10"));
        service.buildTunnel(new JSONObject().put("bypassLan", false));
        routes = ShadowVpnBuilder.established.routes;
        assertTrue(routes.containsAll(Arrays.asList("8.0.0.0/5", "64.0.0.0/3", "192.0.0.0/3")) && !routes.contains("127.0.0.0/8"));

        service.reconnectBackoff.armed = true;
        long now = android.os.SystemClock.elapsedRealtime();
        service.scheduleReconnectCheck(false);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        service.scheduleReconnectCheck(false);
        assertEquals(2, service.reconnectBackoff.count);
        assertEquals(Long.valueOf(now + 5000), service.reconnectBackoff.nextAttempt);
        ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
        assertEquals(2, service.statusJson().getInt("retryInSeconds"));
        service.scheduleReconnectCheck(true);
        assertNull(service.reconnectBackoff.nextAttempt);
        assertEquals(0, service.reconnectBackoff.count);
        service.config = new JSONObject().put("autoReconnect", false);
        service.reconnectBackoff.armed = true;
        service.scheduleReconnectCheck(false);
        assertFalse(service.reconnectBackoff.armed);
        assertTrue(service.statusJson().isNull("retryInSeconds"));

        service.config = null;
        Network cell = addNetwork(201, NetworkCapabilities.TRANSPORT_CELLULAR, true, "127.0.0.54");
        Network bare = addNetwork(202, NetworkCapabilities.TRANSPORT_WIFI, true, null);
        assertEquals(cell, service.findBestNetwork());
        service.config = new JSONObject().put("requiresSystemDns", false);
        Network lan = addNetwork(203, NetworkCapabilities.TRANSPORT_ETHERNET, true, "127.0.0.55");
        assertEquals(lan, service.findBestNetwork());

        service.wanted = true;
        service.reconnecting = true;
        service.onNetworkChanged(lan);
        int generation = service.networkState.generation;
        service.onNetworkChanged(lan);
        assertEquals(generation, service.networkState.generation);
        assertFalse(service.networkState.restartPending);
        service.onNetworkChanged(cell);
        assertEquals(generation + 1, service.networkState.generation);
        assertEquals(Boolean.FALSE, service.healthy);
        service.config = null;
        service.onNetworkChanged(bare);
        assertTrue(service.waitingForNetwork);
        service.onNetworkChanged(null);
        assertEquals(generation + 2, service.networkState.generation);
    }

    @Test
    public void screenAndIdleGateProbes() throws Exception {
        connect();
        LineVpnService service = Start.service;
        until(() -> Boolean.TRUE.equals(service.healthy));
        PowerManager pm = app.getSystemService(PowerManager.class);
        shadowOf(pm).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.deviceState.screenOff && !service.isInteractive());
        shadowOf(pm).setIsDeviceIdleMode(true);
        app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.deviceState.isRestricted());
        assertEquals(Boolean.FALSE, service.healthy);
        send(service, "probe", new JSONObject().put("force", true), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("probe_cancelled", payload(0).getString("reason"));
        service.tryReconnect("x", false);
        assertEquals(1, service.engineGeneration);

        long before = service.lastAttemptTime;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        shadowOf(pm).setIsDeviceIdleMode(false);
        app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.deviceState.isRestricted());
        assertTrue(service.lastAttemptTime > before);
        shadowOf(pm).setIgnoringBatteryOptimizations("com.garlalin", true);
        shadowOf(pm).setIsDeviceIdleMode(true);
        assertFalse(service.updateDeviceState() || service.deviceState.isRestricted());
    }

    @Test
    public void probesAreSharedAndTimedOut() throws Exception {
        connect("bypassHealth", true, "proxy", "127.0.0.1:" + blackhole.getLocalPort());
        LineVpnService service = Start.service;
        send(service, "probe", new JSONObject(), 1);
        send(service, "probe", new JSONObject().put("force", true), 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.isEmpty());
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(2, replies.size());
        assertEquals("probe_cancelled", payload(0).getString("reason"));
        assertEquals(payload(0).toString(), payload(1).toString());
        assertEquals(Boolean.FALSE, service.healthy);
        assertEquals("probe_cancelled", service.lastError);

        blackhole.close();
        send(service, "probe", new JSONObject(), 3);
        until(() -> replies.size() == 3);
        assertEquals("probe_failed", payload(2).getString("reason"));
        service.reconnecting = true;
        send(service, "probe", new JSONObject(), 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("probe_cancelled", payload(3).getString("reason"));
        service.reconnecting = false;

        long now = android.os.SystemClock.elapsedRealtime();
        service.healthProbeTime = now - 4000;
        new VpnServiceTask(service, 2).invoke();
        assertEquals(now - 4000, service.healthProbeTime);
        service.healthProbeTime -= 1000;
        new VpnServiceTask(service, 2).invoke();
        assertEquals(now, service.healthProbeTime);
    }

    @Test
    public void measureGoesThroughProxyWithCooldown() throws Exception {
        MainActivity a = connect("directProxy", "");
        int port = http.getAddress().getPort();
        Map first = (Map) Start.call(a, "main", "measure", Map.of("url", "http://localhost:" + port + "/busy7")).value;
        assertEquals(429, first.get("status"));
        assertEquals(7, first.get("retryAfterSeconds"));
        assertEquals("http://localhost:" + port + "/busy7", seen.get(seen.size() - 1));
        int hits = seen.size();
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        Map again = (Map) Start.call(a, "main", "measure", Map.of("url", "http://LOCALHOST:" + port + "/other")).value;
        assertEquals(Boolean.TRUE, again.get("cooldown"));
        assertEquals(5, again.get("retryAfterSeconds"));
        assertEquals(hits, seen.size());
        Map direct = (Map) Start.call(a, "main", "measure", Map.of("url", "http://localhost:" + port + "/ok", "direct", true)).value;
        assertEquals(Boolean.TRUE, direct.get("ok"));
        assertEquals("/ok", seen.get(seen.size() - 1));
        Map bad = (Map) Start.call(a, "main", "measure", Map.of("url", "not a url")).value;
        assertEquals("request_failed", bad.get("reason"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Start.call(a, "main", "measure", Map.of("url", "http://127.0.0.1:" + port + "/busy99999999"));
        Map capped = (Map) Start.call(a, "main", "measure", Map.of("url", "http://127.0.0.1:" + port + "/x")).value;
        assertEquals(604800, capped.get("retryAfterSeconds"));
        assertEquals(1, Start.service.measureCache.entries.size());

        a.visible = false;
        Map refused = (Map) Start.call(a, "main", "measure", Map.of("url", "http://localhost:" + port + "/ok")).value;
        assertEquals("cancelled", refused.get("reason"));
    }

    @Test
    public void monitorOptionsDriveBackgroundProbes() throws Exception {
        MainActivity a = connect("directProxy", "");
        int port = http.getAddress().getPort();
        Map<String, Object> options = new HashMap<>();
        options.put("mode", "always");
        options.put("direct", Arrays.asList("http://127.0.0.1:" + port + "/d1?q=1", "ftp://127.0.0.1/", "http://localhost:" + port + "/d2"));
        options.put("tunnel", Arrays.asList("http://127.0.0.1:" + port + "/t1"));
        assertNull(Start.call(a, "main", "monitorOptions", options).errorCode);
        LineVpnService service = Start.service;
        assertEquals("always", service.settings.mode);
        assertEquals(2, service.settings.directTargets.size());
        LineVpnService reread = Robolectric.buildService(LineVpnService.class).create().get();
        assertEquals(service.settings.directTargets, reread.settings.directTargets);
        assertEquals("foreground", LineVpnService.parseSettings(new JSONObject("{\"mode\":\"sometimes\"}")).mode);
        assertTrue(LineVpnService.parseSettings(new JSONObject("{\"direct\":[]}")).directTargets.isEmpty());

        a.visible = false;
        Start.call(a, "main", "status", null);
        assertFalse(service.screenOn);
        until(() -> service.probeLock.size == 2 && !service.connectionStarted);
        JSONObject direct = (JSONObject) service.probeLock.first();
        assertTrue(direct.getBoolean("direct"));
        assertEquals(2, direct.getJSONObject("results").length());
        assertTrue(seen.contains("/"));
        assertTrue(seen.contains("http://127.0.0.1:" + port + "/"));
    }

    @Test
    public void trafficSamplesKeepTheirWindow() throws Exception {
        connect();
        LineVpnService vpn = Start.service;
        vpn.networkPollFuture.cancel(false);
        vpn.screenOn = true;
        vpn.reconnectTime = -10000L;
        vpn.firstStart = true;
        synchronized (vpn.eventLog) {
            while (vpn.eventLog.size > 0) {
                vpn.eventLog.removeFirst();
            }
        }
        new VpnServiceTask(vpn, 3).invoke();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        new VpnServiceTask(vpn, 3).invoke();
        assertEquals(1, vpn.eventLog.size);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        Thread.sleep(2);
        new VpnServiceTask(vpn, 3).invoke();
        assertEquals(2, vpn.eventLog.size);
        assertFalse(new JSONObject(vpn.trafficJson).getBoolean("startsSegment"));
        assertTrue(((JSONObject) vpn.eventLog.first()).getBoolean("startsSegment"));
        assertTrue(vpn.statusJson().getJSONObject("traffic").has("requests"));
        ShadowSystemClock.advanceBy(Duration.ofMillis(600001));
        new VpnServiceTask(vpn, 3).invoke();
        assertEquals(1, vpn.eventLog.size);

        vpn.settings = LineVpnService.parseSettings(new JSONObject("{\"mode\":\"always\"}"));
        vpn.screenOn = false;
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        new VpnServiceTask(vpn, 3).invoke();
        assertEquals(1, vpn.eventLog.size);
        ShadowSystemClock.advanceBy(Duration.ofMillis(8000));
        new VpnServiceTask(vpn, 3).invoke();
        assertEquals(2, vpn.eventLog.size);
        Mobile.stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        new VpnServiceTask(vpn, 3).invoke();
        assertTrue(vpn.statusJson().isNull("traffic") && vpn.firstStart);
        vpn.settings = LineVpnService.parseSettings(new JSONObject());
        vpn.trafficJson = "{}";
        new VpnServiceTask(vpn, 3).invoke();
        assertEquals("null", vpn.trafficJson);
    }

    @Test
    public void alertsFollowLastingFailures() throws Exception {
        LineVpnService service = Robolectric.buildService(LineVpnService.class).create().get();
        ConnectionAlertState alerts = service.getController();
        assertNull(alerts.check(false, 1000, false));
        assertNull(alerts.check(false, 90999, false));
        assertEquals(HealthSample.PROBLEM, alerts.check(false, 91000, false));
        assertNull(alerts.check(false, 95000, false));
        assertEquals(HealthSample.RESTORED, alerts.check(true, 96000, false));
        assertNull(alerts.check(true, 97000, false));
        assertNull(alerts.check(false, 98000, true));
        assertEquals(HealthSample.PROBLEM, alerts.check(false, 391000, true));
        alerts.reset();
        alerts.lastAlertAt = null;

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        service.scheduleReconnectCheck(false);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(91));
        service.scheduleReconnectCheck(false);
        shadowOf(Looper.getMainLooper()).idle();
        Notification alert = shadowOf(nm).getNotification(12);
        assertEquals("connection_alerts", alert.getChannelId());
        assertEquals(0, alert.getTimeoutAfter());
        long last = app.getSharedPreferences("connection_alert_history", 0).getLong("last", -1);
        assertEquals(android.os.SystemClock.elapsedRealtime(), last);
        assertEquals(Long.valueOf(last), ((ConnectionAlertState) new VpnServiceTask(service, 0).invoke()).lastAlertAt);
        service.scheduleReconnectCheck(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, shadowOf(nm).getNotification(12).getTimeoutAfter());

        alerts.check(false, 500000, false);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        service.scheduleReconnectCheck(false);
        assertNull(alerts.failingSince);
    }

    @Test
    public void engineCallbacksProtectAndName() throws Exception {
        LineVpnService service = Robolectric.buildService(LineVpnService.class).create().get();
        assertTrue(service.protectSocket(7));
        service.wanted = true;
        assertTrue(service.protectSocket(7));
        service.stopEngine(true);
        assertFalse(service.protectSocket(7));

        owner = 10077;
        shadowOf(app.getPackageManager()).setPackagesForUid(10077, "com.example.a", "com.example.b");
        service.config = new JSONObject().put("applicationMode", "onlySelected")
                .put("applications", new JSONArray().put("com.example.b"));
        assertEquals("com.example.b", service.packageName(6, "10.1.0.2", 40000, "10.2.0.3", 443));
        service.config.put("applicationMode", "all");
        assertEquals("com.example.a", service.packageName(6, "10.1.0.2", 40000, "10.2.0.3", 443));
        owner = 10078;
        assertEquals("", service.packageName(17, "10.1.0.2", 40000, "10.2.0.3", 53));
    }

    @Test
    public void testNodeAnswersFirstProbeAndStops() throws Exception {
        MainActivity a = Start.launch();
        LineVpnService s = Start.service;
        MethodResult r = Start.call(a, "main", "testNode", config());
        assertNull(r.errorMessage, r.errorCode);
        assertEquals(Boolean.TRUE, ((Map) r.value).get("ok"));
        assertTrue(s.stopped && !s.testing);
        assertFalse(new File(app.getFilesDir(), "connection-wanted").exists());

        a = connect();
        r = Start.call(a, "main", "testNode", config());
        assertTrue(r.errorMessage.contains("native.message057"));
        assertTrue(Start.service.running);
    }

    @Test
    public void resourcesLabelAndExitInformation() throws Exception {
        MainActivity a = connect("connectionName", "Made-up", "connectionNumber", 2);
        LineVpnService service = Start.service;
        until(() -> Boolean.TRUE.equals(service.healthy));
        Start.call(a, "main", "resources", Map.of("native.message043", "Up made"));
        Start.call(a, "main", "notificationLabel", Map.of("connectionName", "Other \u200b name", "connectionNumber", 4));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11);
        assertEquals("#4 \u00b7 Other name", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("\u25cf Up made \u00b7"));

        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 70; i++) {
            name.append("\ud83d\ude00");
        }
        service.config.put("connectionName", name).put("connectionNumber", 1000000);
        Notification cut = service.buildNotification("x");
        String text = cut.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertEquals(61, text.codePointCount(0, text.length()));
        assertTrue(text.endsWith("\ud83d\ude00\u2026"));

        shadowOf(app.getSystemService(android.app.ActivityManager.class))
                .addApplicationExitInfo("com.garlalin", 4321, 6, 0);
        Map exits = (Map) Start.call(a, "main", "exitInformation", null).value;
        assertEquals(4321, ((Map) ((List) exits.get("exits")).get(0)).get("pid"));
        send(service, "noSuchMethod", new JSONObject(), 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(replies.get(0).getData().getString(MessageHandler.ERROR).contains("noSuchMethod"));
    }

    @Test
    public void restoredServiceShowsTheUisLastTexts() throws Exception {
        MainActivity a = Start.launch();
        Start.call(a, "main", "resources", Map.of("native.message008", "Made-up off", "native.message026", "Made-up channel"));
        MessageResources.table = null;
        ConfigStore.save(app, new JSONObject(config()).toString());
        LineVpnService restored = Robolectric.buildService(LineVpnService.class).create().get();
        assertEquals("Made-up channel", app.getSystemService(NotificationManager.class).getNotificationChannel("vpn").getName());
        restored.onStartCommand(new Intent(), 0, 1);
        Notification shown = shadowOf(restored).getLastForegroundNotification();
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString().startsWith("\u25cb Made-up off \u00b7"));
        until(() -> restored.running && !restored.starting);
        restored.onRevoke();
    }

    @Test
    public void byeDpiRefusesPasswordsAndListsSkipped() throws Exception {
        LineVpnService service = Robolectric.buildService(LineVpnService.class).create().get();
        ByeDpiController byeDpi = (ByeDpiController) service.byeDpiLazy.getValue();
        String[] refused = new String[1];
        try {
            byeDpi.startProcess(1, 20000, "made-up", false, null);
        } catch (IllegalArgumentException e) {
            refused[0] = e.getMessage();
        }
        assertNotNull(refused[0]);
        File dir = new File(app.getFilesDir(), "lib");
        dir.mkdirs();
        File exec = new File(dir, "libtunleo_byedpi_exec.so");
        exec.createNewFile();
        exec.setExecutable(true);
        service.getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        try {
            byeDpi.startProcess(9, 20000, "", false, null);
            refused[0] = null;
        } catch (org.json.JSONException e) {
            refused[0] = e.getMessage();
        }
        assertTrue(refused[0].contains("9"));
        JSONObject request = new JSONObject().put("password", "made-up")
                .put("targets", new JSONArray().put("http://" + proxy() + "/"))
                .put("strategies", new JSONObject().put("2", 20002).put("1", 20001));
        MainActivity a = Start.launch();
        Map result = (Map) Start.call(a, "main", "probe", MapUtils.fromJson(request)).value;
        assertEquals(Arrays.asList(1, 2), result.get("skipped"));
        assertEquals(Collections.emptyList(), result.get("matched"));
        assertEquals("probe_cancelled", ((Map) Start.call(a, "main", "probe", null).value).get("reason"));

        MethodResult r = Start.call(a, "main", "connect", config("byeDpi", Map.of("strategy", 1, "port", 20001, "password", "made-up")));
        assertEquals("connect", r.errorCode);
        assertFalse(Start.service.running);
    }
}
