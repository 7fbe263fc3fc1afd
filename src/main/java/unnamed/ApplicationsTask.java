/*
 * Answers its MethodResult once per run. Success carries the app rows or the legacy state. An
 * error carries a code named after the method of that kind, and its message has the same prefix.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garlalin.MainActivity;

import java.util.ArrayList;

/**
 * Kind 0 lists the installed applications for per-app routing, kind 1 only those that cast (they
 * declare the cast framework's options provider), as {package, label} rows. Kind 2 reads the
 * state a previous version left, or null.
 */
public final class ApplicationsTask implements Runnable {
    public final MainActivity activity;
    public final MethodResult result;
    public final int kind;

    public ApplicationsTask(MainActivity activity, MethodResult result, int kind) {
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            // Kind 2 returns before any package query.
            if (kind == 2) {
                result.success(MapUtils.readJson(FileUtils.child(activity.getFilesDir(), "legacy-state.json")));
                return;
            }
            PackageManager packageManager = activity.getPackageManager();
            ArrayList rows = new ArrayList();
            // GET_META_DATA loads each app's metaData bundle, which the cast filter reads. Without
            // it, metaData would stay null and kind 1 would list nothing.
            for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
                // This app is skipped in both listing kinds, and only kind 1 looks at metaData.
                if (info.packageName.equals(activity.getPackageName()) || kind == 1 && (info.metaData == null
                        || !info.metaData.containsKey("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"))) {
                    continue;
                }
                // loadLabel falls back to the package name when an app has no label.
                rows.add(MapUtils.mapOf(new MapEntry("package", info.packageName),
                        new MapEntry("label", String.valueOf(info.loadLabel(packageManager)))));
            }
            result.success(rows);
        } catch (Throwable throwable) {
            String method = kind == 2 ? "readLegacyState" : kind == 1 ? "castingApplications" : "applications";
            result.error(method, AppExecutors.errorText(method, throwable, null), null);
        }
    }
}
