/*
 * Stores an address block and answers bit-level questions about it. contains compares only the
 * first prefixLength bits, which is enough because the constructor has already zeroed the rest.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** An address block: the address bytes with the host bits cleared, and the prefix length. */
public final class CidrRange {
    public final byte[] bytes;
    public final int prefixLength;

    public CidrRange(byte[] bytes, int prefixLength) {
        this.bytes = bytes;
        this.prefixLength = prefixLength;
        for (int i = prefixLength; i < bytes.length * 8; i++) {
            bytes[i / 8] &= (byte) ~(0x80 >> (i % 8));
        }
    }

    public final InetAddress address() {
        try {
            // The byte count picks the family: 4 bytes give IPv4, 16 give IPv6.
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public final boolean bit(int index) {
        // Bit 0 is the top bit of byte 0; bit 9 is mask 0x40 of byte 1.
        return (bytes[index / 8] & (0x80 >> (index % 8))) != 0;
    }

    /** True when other lies inside this block (same family). */
    public final boolean contains(CidrRange other) {
        // Different families never contain each other, and a shorter prefix is a larger block, so
        // it cannot lie inside.
        if (other.bytes.length != bytes.length || other.prefixLength < prefixLength) {
            return false;
        }
        for (int i = 0; i < prefixLength; i++) {
            if (bit(i) != other.bit(i)) {
                return false;
            }
        }
        return true;
    }
}
