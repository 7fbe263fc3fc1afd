package unnamed;

/**
 * Registers field numbers 1 to 3 for Message when the class loads. encode always throws, so this
 * instance does not encode values itself.
 */
public final class ClientInfoEncoder implements Encoder {
    public static final ClientInfoEncoder INSTANCE = new ClientInfoEncoder();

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
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        throw EncoderRegistry.unsupported(obj);
    }
}
