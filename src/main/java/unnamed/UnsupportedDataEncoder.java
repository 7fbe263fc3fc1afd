/*
 * Encoder whose encode throws the exception built by EncoderRegistry.unsupported for the given
 * object. Loading the class registers three Message field entries, numbered 1 to 3, with default
 * encoding.
 */
package unnamed;

public final class UnsupportedDataEncoder implements Encoder {
    public static final UnsupportedDataEncoder INSTANCE = new UnsupportedDataEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        throw EncoderRegistry.unsupported(obj);
    }

    static {
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(1, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(2, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(3, Encoding.DEFAULT)));
    }
}
