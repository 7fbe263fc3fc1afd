package unnamed;

public final class FallbackEncoder implements Encoder {
    public static final FallbackEncoder INSTANCE;

    static {
        FallbackEncoder fallbackEncoder = new FallbackEncoder();
        INSTANCE = fallbackEncoder;

        Encoding defaultFieldDiscardingPolicy = Encoding.DEFAULT;
        EncodedField timeContextRule = new EncodedField(1, defaultFieldDiscardingPolicy);
        EncoderBuilder builder = EncoderRegistry.entry(
                Message.class, timeContextRule);
        EncoderRegistry.register(builder);

        Encoding defaultFieldDiscardingPolicy2 = Encoding.DEFAULT;
        EncodedField eventContextRule = new EncodedField(2, defaultFieldDiscardingPolicy2);
        EncoderBuilder eventContextEncoderBuilder = EncoderRegistry.entry(
                Message.class,
                eventContextRule);

        EncoderRegistry.register(eventContextEncoderBuilder);

        Encoding defaultFieldDiscardingPolicy3 = Encoding.DEFAULT;
        EncodedField transportMetadataRule = new EncodedField(3, defaultFieldDiscardingPolicy3);
        EncoderBuilder transportMetadataEncoderBuilder = EncoderRegistry.entry(
                Message.class,
                transportMetadataRule);
        EncoderRegistry.register(transportMetadataEncoderBuilder);
    }

    @Override
    public final void encode(Object value, Object buffer) {
        throw EncoderRegistry.unsupported(value);
    }
}
