/*
 * Casts the argument to InetAddress, so any other object throws ClassCastException. An address
 * passes only if it is neither wildcard, loopback nor link-local.
 */
package unnamed;

import java.net.InetAddress;

/** Keeps DNS servers that other hosts can reach: no wildcard, loopback or link-local address. */
public final class AddressFilter {
    public final int kind;

    public AddressFilter(int kind) {
        this.kind = kind;
    }

    public final boolean test(Object value) {
        InetAddress address = (InetAddress) value;
        return !address.isAnyLocalAddress() && !address.isLoopbackAddress() && !address.isLinkLocalAddress();
    }
}
