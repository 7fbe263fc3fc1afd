/*
 * Same pattern with four default-encoded fields, numbered 1 to 4, registered against Message in a
 * static block that runs once when the class loads.
 */
package unnamed;

public final class SessionEventEncoder implements Encoder {
    public static final SessionEventEncoder INSTANCE = new SessionEventEncoder();

    static {
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(1, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(2, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(3, Encoding.DEFAULT)));
        EncoderRegistry.register(EncoderRegistry.entry(Message.class, new EncodedField(4, Encoding.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        // Every call ends in the exception EncoderRegistry.unsupported builds for obj; obj2 is
        // never read.
        throw EncoderRegistry.unsupported(obj);
    }
}
