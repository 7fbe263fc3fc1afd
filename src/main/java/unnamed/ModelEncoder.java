/*
 * Holds one shared encoder whose static block registers four fields, numbered 1 to 4, for Message
 * in EncoderRegistry with default encoding when the class initializes, while encode never writes
 * output and always throws the exception that EncoderRegistry.unsupported builds.
 */
package unnamed;

// Registers the message fields 1 to 4 and rejects every value it is asked to encode.
public final class ModelEncoder implements Encoder {
    public static final ModelEncoder INSTANCE = new ModelEncoder();

    static {
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(1, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(2, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(3, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(4, Encoding.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object output) {
        throw EncoderRegistry.unsupported(obj);
    }
}
