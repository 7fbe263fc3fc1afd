/*
 * validate compares an archive on disk with the installed package and throws at the first failed
 * check, using a UI key as the message. install always calls validate first, so an invalid file
 * never opens a session. It then streams the file into a full-install PackageInstaller session and
 * commits it with a PendingIntent that reopens MainActivity.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;

import com.garlalin.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/** Checks and installs a downloaded update of this app. Failures are thrown as UI keys. */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    /**
     * Throws unless the file is an archive of this package, signed like the installed app and
     * newer than it.
     */
    public static void validate(Context context, String path) throws Exception {
        PackageManager packageManager = context.getPackageManager();
        // A missing file and an unparsable archive both give null, and both fail the package check
        // with the same key.
        PackageInfo archive = new File(path).isFile()
                ? packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNING_CERTIFICATES) : null;
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            throw new IllegalArgumentException("update.invalidPackage");
        }
        PackageInfo installed = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        // Arrays.equals compares the signer arrays element by element in order, so both sides must
        // list the same certificates in the same order.
        if (archive.signingInfo == null
                || !Arrays.equals(archive.signingInfo.getApkContentsSigners(), installed.signingInfo.getApkContentsSigners())) {
            throw new SecurityException("update.signatureMismatch");
        }
        // Equal versions are rejected too: version 5 over an installed 5 throws notNewer, and only
        // 6 or higher passes.
        if (archive.getLongVersionCode() <= installed.getLongVersionCode()) {
            throw new IllegalArgumentException("update.notNewer");
        }
    }

    /**
     * Hands a valid archive to the package installer. Its status, including a confirmation the
     * user must give, comes back to MainActivity.
     */
    public static Object install(Context context, String path) throws Exception {
        validate(context, path);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(context.getPackageName());
        int sessionId = installer.createSession(params);
        // try-with-resources closes the session after commit has been called.
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            try (InputStream in = new FileInputStream(path);
                 OutputStream out = session.openWrite("update.apk", 0, new File(path).length())) {
                byte[] buffer = new byte[65536];
                // read returns -1 at end of file, which ends the copy.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // fsync forces the written bytes to storage before the stream closes and the
                // session is committed.
                session.fsync(out);
            }
            // SINGLE_TOP delivers the status to a running MainActivity through onNewIntent instead
            // of starting a new instance.
            Intent status = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_MUTABLE lets the installer add its status extras, including EXTRA_INTENT, to
            // this intent. Request code 3 keeps this PendingIntent apart from others for the same
            // activity.
            session.commit(PendingIntent.getActivity(context, 3, status,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE).getIntentSender());
        }
        // commit is asynchronous, so TRUE only means the session was handed over; the outcome
        // arrives later at MainActivity.
        return Boolean.TRUE;
    }
}
