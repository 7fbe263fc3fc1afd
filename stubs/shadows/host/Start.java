package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garlalin.LineVpnService;
import com.garlalin.MainActivity;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import shadows.ShadowVpnConsent;
import unnamed.MethodCall;
import unnamed.MethodChannels;
import unnamed.MethodResult;

/**
 * Stand-in for the host (Android and the UI engine) under Robolectric: builds MainActivity and the
 * service, connects the bind, sets the device's networks, hands the service its start commands,
 * grants VPN consent when its dialog is asked for, and plays the UI's channel calls from a JSON file
 * ([{"channel": "main", "method": "status", "arguments": {...}}, ...]), printing each reply.
 * Not a test: it asserts nothing. Run: mvn -q test-compile exec:exec@start -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static LineVpnService service;

    public static void main(String[] args) {
        System.setProperty("calls", args[0]);
        boolean ok = new JUnitCore().run(Start.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        Activity activity = launch();
        String text = new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8);
        JSONArray calls = new JSONArray(text);
        LineVpnService used = service;
        for (int i = 0; i < calls.length(); i++) {
            // A stop replaces the bound instance; the report is about the one the last call reached
            used = service;
            JSONObject call = calls.getJSONObject(i);
            Object arguments = toJava(call.opt("arguments"));
            System.out.println("> " + call.getString("channel") + " " + call.getString("method") + " " + arguments);
            MethodResult result = call(activity, call.getString("channel"), call.getString("method"), arguments);
            System.out.println("< " + (result.done.getCount() > 0 ? "no reply"
                    : result.notImplemented ? "notImplemented"
                    : result.errorCode != null ? "error " + result.errorCode + ": " + result.errorMessage
                    : String.valueOf(result.value)));
        }
        System.out.println("service running: " + used.running);
    }

    /** The host's start: the device's networks, the service bound, and MainActivity shown. */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        setNetworks(app);
        bindFreshService(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends one call on a channel as the UI would and serves the host until it is answered (30 s at most). */
    public static MethodResult call(Activity activity, String channel, String method, Object arguments) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MethodResult result = new MethodResult();
        MethodChannels.invoke(channel, new MethodCall(method, arguments), result);
        for (int round = 0; round < 1500 && result.done.getCount() > 0; round++) {
            serveHost(app, activity);
            Thread.sleep(20);
        }
        serveHost(app, activity);
        return result;
    }

    /** One Wi-Fi network with internet access and a DNS server on this machine. */
    private static void setNetworks(Application app) throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(100);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        LinkProperties links = new LinkProperties();
        links.setInterfaceName("wlan0");
        links.setDnsServers(Arrays.asList(InetAddress.getByName("192.0.2.53")));
        shadowOf(cm).addNetwork(network, info);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        shadowOf(cm).setLinkProperties(network, links);
        shadowOf(cm).setDefaultNetworkActive(true);
    }

    /** A bound instance that stopped itself is replaced, as the host would on the next bind. */
    public static void bindFreshService(Application app) {
        service = Robolectric.buildService(LineVpnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LineVpnService.class),
                service.onBind(new Intent("com.garlalin.BIND_ENGINE")));
    }

    public static void serveHost(Application app, Activity activity) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.garlalin.BIND_ENGINE".equals(intent.getAction())) {
                continue;
            }
            // Every start gets flags 0 and start id 1, while Android gives each start of a service
            // a new, higher start id.
            service.onStartCommand(intent, 0, 1);
        }
        // Only the VPN consent dialog (request 718) is answered; anything else the app starts is
        // left open, as Android would
        for (ShadowActivity.IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode == 718) {
                System.out.println("  (host: the user grants VPN consent)");
                ShadowVpnConsent.grantConsent(true);
                shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A service that stopped itself ends once unbound; the next bind reaches a new instance
        if (shadowOf(service).isStoppedBySelf()) {
            // The old instance gets onDestroy without onUnbind, which Android calls first when the
            // last client unbinds.
            service.onDestroy();
            bindFreshService(app);
        }
    }

    private static Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap map = new HashMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
