/*
 * Encoder that rejects every object by throwing EncoderRegistry.unsupported. Its static block
 * registers Message field entries 1, 2 and 3 with default encoding when the class is first
 * initialised.
 */
package unnamed;

public final class UnsupportedEventEncoder implements Encoder {
    public static final UnsupportedEventEncoder INSTANCE = new UnsupportedEventEncoder();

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
