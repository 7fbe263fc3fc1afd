/*
 * Parses CIDR text into CidrRange and removes one block from another by splitting the route in
 * half recursively.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public final class CidrUtils {
    private CidrUtils() {
    }

    /** "address/prefix" with a literal address. */
    public static CidrRange parse(String cidr) {
        int slash = cidr.indexOf('/');
        try {
            // Text without '/' makes indexOf return -1, so substring throws, and a bad prefix
            // throws NumberFormatException; only UnknownHostException is rewrapped.
            byte[] bytes = InetAddress.getByName(cidr.substring(0, slash)).getAddress();
            return new CidrRange(bytes, Integer.parseInt(cidr.substring(slash + 1)));
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(cidr, e);
        }
    }

    /** Adds to out the blocks that cover route without excluded, splitting route in halves. */
    public static void subtract(CidrRange route, CidrRange excluded, List out) {
        // Nothing remains when excluded covers the whole route.
        if (excluded.contains(route)) {
            return;
        }
        // Disjoint blocks leave the route whole.
        if (!route.contains(excluded)) {
            out.add(route);
            return;
        }
        byte[] low = route.bytes.clone();
        byte[] high = route.bytes.clone();
        int index = route.prefixLength;
        high[index / 8] |= (byte) (0x80 >> (index % 8));
        subtract(new CidrRange(low, index + 1), excluded, out);
        subtract(new CidrRange(high, index + 1), excluded, out);
    }
}
