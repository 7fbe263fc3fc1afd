/*
 * Checks an installed package's signer by hashing each current signing certificate with SHA-256
 * and comparing the hex text.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignatureVerifier {
    private SignatureVerifier() {
    }

    /** Whether one of the installed package's signing certificates has the given SHA-256 (hex). */
    public static boolean matches(Context context, String packageName, String sha256Hex)
            throws PackageManager.NameNotFoundException {
        // A missing package throws NameNotFoundException to the caller; signingInfo is filled only
        // because GET_SIGNING_CERTIFICATES is requested.
        Signature[] signers = context.getPackageManager().getPackageInfo(packageName,
                PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
        try {
            for (Signature signer : signers) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signer.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // Masking with 0xff makes a negative byte such as -1 print as ff, two
                    // lowercase digits per byte.
                    hex.append(String.format("%02x", b & 0xff));
                }
                if (hex.toString().equalsIgnoreCase(sha256Hex)) {
                    return true;
                }
            }
            return false;
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
