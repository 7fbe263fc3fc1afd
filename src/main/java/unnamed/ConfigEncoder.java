/*
 * An Encoder whose static block registers three field descriptors for Message, numbered 1 to 3
 * with the default encoding, once when the class loads. encode writes nothing and always ends by
 * throwing the registry's unsupported error for the value.
 */
package unnamed;

public final class ConfigEncoder implements Encoder {
    public static final ConfigEncoder INSTANCE = new ConfigEncoder();

    static {
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(1, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(2, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(3, Encoding.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object buffer) {
        throw EncoderRegistry.unsupported(value);
    }
}
