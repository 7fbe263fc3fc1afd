/*
 * Small string helpers for empty checks, prefix tests and address normalization.
 */
package unnamed;

import java.util.Locale;

public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // A prefix longer than s gives false rather than throwing; s must not be null.
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    /** Drops an IPv6 zone ("%wlan0") and lowercases; a blank address gives null. */
    public static String normalizeAddress(String address) {
        int zone = address.indexOf('%');
        // For example, " FE80::1%wlan0 " becomes "fe80::1", while "%wlan0" leaves nothing and
        // gives null.
        String plain = (zone >= 0 ? address.substring(0, zone) : address).trim().toLowerCase(Locale.ROOT);
        return plain.isEmpty() ? null : plain;
    }
}
