/*
 * Registers three default-encoded fields, numbered 1 to 3, against Message in EncoderRegistry when
 * the class loads. The shared instance's encode only throws the registry's unsupported error.
 */
package unnamed;

public final class ClientInfoEncoder implements Encoder {
    public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();

    static {
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(1, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(2, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(3, Encoding.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw EncoderRegistry.unsupported(obj);
    }
}
