/*
 * Registers one MethodChannelHandler per CHANNELS entry, with the array index as the handler kind.
 * Connect and notification-permission requests park their MethodResult in pendingConnect with
 * pendingOptions, or in pendingPermission, and the platform's onActivityResult and
 * onRequestPermissionsResult complete them later. The TunnelClient is created on first use through
 * tunnel(). onDestroy unbinds it and shuts down the worker executor. visible follows the
 * onStart/onStop pair.
 */
package com.garlalin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import unnamed.MessageResources;
import unnamed.MethodChannelHandler;
import unnamed.MethodChannels;
import unnamed.MethodResult;
import unnamed.NetworkUtils;
import unnamed.ResultCallback;
import unnamed.TunnelClient;

/** Hosts the UI and serves its four method channels. */
public final class MainActivity extends Activity {
    // Channel names by handler kind: 0 start-up, 1 app update, 2 migration, 3 main
    public static final String[] CHANNELS = {"ready", "update", "migration", "main"};

    public boolean ready;
    public final ArrayList pendingReady = new ArrayList();
    /**
     * One thread, so jobs submitted here run one at a time in submission order until onDestroy
     * shuts it down.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Set while a notification permission request is open. It is cleared before answering, so a
     * repeated callback finds null and does nothing.
     */
    public MethodResult pendingPermission;
    /**
     * Kept together with pendingOptions until the VPN consent dialog answers. Both must be set for
     * onActivityResult to act.
     */
    public MethodResult pendingConnect;
    public JSONObject pendingOptions;
    public boolean visible;
    public TunnelClient client;

    /** The package's launch intent, the TV one on a television; null when it has none. */
    public static Intent findLaunchIntent(Context context, boolean television, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        return television ? packageManager.getLeanbackLaunchIntentForPackage(packageName)
                : packageManager.getLaunchIntentForPackage(packageName);
    }

    /**
     * Created on the first call and reused after that; onDestroy unbinds it.
     */
    public final TunnelClient tunnel() {
        if (client == null) {
            client = new TunnelClient(this);
        }
        return client;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so each new activity instance registers handlers bound to
        // itself.
        for (int kind = 0; kind < CHANNELS.length; kind++) {
            MethodChannels.register(CHANNELS[kind], new MethodChannelHandler(this, kind));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // client is null if tunnel() was never called, so there is nothing to unbind.
        if (client != null) {
            client.unbind();
        }
        // Jobs already queued still run after shutdown; new submissions are refused.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An update install that needs the user's confirmation comes back here with its screen
        Intent confirmation = (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Intents without that extra start nothing here.
        if (confirmation != null) {
            startActivity(confirmation);
        }
    }

    /** The VPN consent dialog's answer continues or cancels the pending connect. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the consent dialog's request code is handled; other results return untouched.
        if (requestCode != 718) {
            return;
        }
        MethodResult result = pendingConnect;
        JSONObject options = pendingOptions;
        // Without both saved values there is no connect to continue, so the answer is dropped.
        if (result == null || options == null) {
            return;
        }
        // Cleared before acting, so a repeated result cannot answer the same MethodResult twice.
        pendingConnect = null;
        pendingOptions = null;
        if (resultCode == RESULT_OK) {
            // The saved options go to the tunnel's connect call, and the waiting result is handed
            // on inside a ResultCallback.
            tunnel().invoke("connect", options, new ResultCallback(result, this));
        } else {
            // The error code "cancelled" lets the UI tell a refused dialog apart from a failed
            // connect.
            result.error("cancelled", MessageResources.get("native.message058"), null);
        }
    }

    /** Answers the pending notification request with whether connection alerts can now show. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MethodResult result = pendingPermission;
        // permissions and grantResults are never read. The reply asks NetworkUtils whether alerts
        // are enabled now, which also covers channel settings.
        if (requestCode != 719 || result == null) {
            return;
        }
        pendingPermission = null;
        result.success(NetworkUtils.alertsEnabled(this));
    }
}
