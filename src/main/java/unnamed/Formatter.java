/*
 * Kind 9 casts to Byte, so other types throw there. Byte -1 prints "ff" because %x treats a byte
 * as unsigned. Other kinds print null as "null".
 */
package unnamed;

import java.util.Locale;

/** Kind 9 writes a byte as two lowercase hex digits; other kinds use the value's text. */
public final class Formatter implements Formatting {
    public final int kind;

    public Formatter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object format(Object value) {
        if (kind == 9) {
            return String.format(Locale.ROOT, "%02x", (Byte) value);
        }
        return String.valueOf(value);
    }
}
