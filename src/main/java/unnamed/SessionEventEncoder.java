package unnamed;

/**
 * Registers field numbers 1 to 4 for Message when the class loads. encode always throws, so this
 * instance never writes a value and only reports the object as unsupported.
 */
public final class SessionEventEncoder implements Encoder {
    public static final SessionEventEncoder INSTANCE = new SessionEventEncoder();

    static {
        Class<Message> clazz = Message.class;
        Encoding encoding = Encoding.DEFAULT;
        EncoderRegistry.register(EncoderRegistry.entry(clazz, new EncodedField(1, encoding)));
        Class<Message> clazz2 = Message.class;
        Encoding encoding2 = Encoding.DEFAULT;
        EncoderRegistry.register(EncoderRegistry.entry(clazz2, new EncodedField(2, encoding2)));
        Class<Message> clazz3 = Message.class;
        Encoding encoding3 = Encoding.DEFAULT;
        EncoderRegistry.register(EncoderRegistry.entry(clazz3, new EncodedField(3, encoding3)));
        Class<Message> clazz4 = Message.class;
        Encoding encoding4 = Encoding.DEFAULT;
        EncoderRegistry.register(EncoderRegistry.entry(clazz4, new EncodedField(4, encoding4)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw EncoderRegistry.unsupported(obj);
    }
}
