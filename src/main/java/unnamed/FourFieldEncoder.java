package unnamed;

public final class FourFieldEncoder implements me0 {
    public static final FourFieldEncoder INSTANCE = new FourFieldEncoder();

    static {
        // On class load, this registers encoding rules for Event field numbers 1 to 4 with the
        // default policy.
        Class<Event> cls = Event.class;
        Policy policy = Policy.DEFAULT;
        EncoderRegistry.describe(EncoderRegistry.annotate(cls, new EncodingRule(1, policy)));
        EncoderRegistry.describe(EncoderRegistry.annotate(cls, new EncodingRule(2, policy)));
        EncoderRegistry.describe(EncoderRegistry.annotate(cls, new EncodingRule(3, policy)));
        EncoderRegistry.describe(EncoderRegistry.annotate(cls, new EncodingRule(4, policy)));
    }

    @Override
    public final void encode(Object obj, Object ctx) {
        // encode never returns normally. Every object is rejected through the registry.
        throw EncoderRegistry.unsupported(obj);
    }
}
