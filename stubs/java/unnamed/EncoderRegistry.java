// Stand-in for the encoder library's descriptor registry and the string helpers bundled beside it.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class EncoderRegistry {
    public static final List registered = new ArrayList();

    public static EncoderBuilder entry(Class annotation, EncodedField field) {
        return new EncoderBuilder(annotation, field);
    }

    public static synchronized void register(EncoderBuilder builder) {
        registered.add(builder);
    }

    public static RuntimeException unsupported(Object value) {
        return new IllegalArgumentException("No encoder for " + (value == null ? null : value.getClass().getName()));
    }

    public static String appendField(StringBuilder sb, int n, String tail) {
        return sb.append(n).append(tail).toString();
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String prefixed(String prefix, String suffix, int n) {
        return prefix + n + suffix;
    }
}
