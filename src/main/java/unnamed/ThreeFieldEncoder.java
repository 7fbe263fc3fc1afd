package unnamed;

public final class ThreeFieldEncoder implements Encoder {
    public static final ThreeFieldEncoder INSTANCE = new ThreeFieldEncoder();

    static {
        // On class load, this registers encoding rules for Message field numbers 1 to 3 with the
        // default policy.
        Class<Message> cls = Message.class;
        Encoding policy = Encoding.DEFAULT;
        EncoderRegistry.register(EncoderRegistry.entry(cls, new EncodedField(1, policy)));
        EncoderRegistry.register(EncoderRegistry.entry(cls, new EncodedField(2, policy)));
        EncoderRegistry.register(EncoderRegistry.entry(cls, new EncodedField(3, policy)));
    }

    @Override
    public final void encode(Object obj, Object ctx) {
        // encode never returns normally. Every object is rejected through the registry.
        throw EncoderRegistry.unsupported(obj);
    }
}
