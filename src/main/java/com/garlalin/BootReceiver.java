/*
 * Starts the VPN service only after the boot broadcast, and only if the "boot" preference and the
 * connection-wanted marker file are both set.
 */
package com.garlalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.FileUtils;

/**
 * Restores the connection at boot when autostart is on (setAutoStart) and a connection was wanted
 * (the connection-wanted marker). A start without the prepare action takes the service's restore path.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }
        // A missing preference reads as false, so autostart stays off until the "boot" flag is
        // written; mode 0 opens the preferences privately.
        boolean boot = context.getSharedPreferences("background_reliability", 0).getBoolean("boot", false);
        if (boot && FileUtils.child(context.getFilesDir(), "connection-wanted").exists()) {
            context.startForegroundService(new Intent(context, LineVpnService.class));
        }
    }
}
