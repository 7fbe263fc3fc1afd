package unnamed;

public final class ConfigEncoder implements Encoder {
    public static final ConfigEncoder INSTANCE;

    static {
        ConfigEncoder configEncoder = new ConfigEncoder();
        INSTANCE = configEncoder;

        Policy defaultFieldDiscardingPolicy = Policy.DEFAULT;
        EncodingRule timeContextRule = new EncodingRule(1, defaultFieldDiscardingPolicy);
        EncoderBuilder builder = EncoderRegistry.builderFor(
                Event.class,
                timeContextRule);
        EncoderRegistry.register(builder);

        Policy defaultFieldDiscardingPolicy2 = Policy.DEFAULT;
        EncodingRule eventContextRule = new EncodingRule(2, defaultFieldDiscardingPolicy2);
        EncoderBuilder eventContextEncoderBuilder = EncoderRegistry.builderFor(
                Event.class, eventContextRule);
        EncoderRegistry.register(eventContextEncoderBuilder);

        Policy defaultFieldDiscardingPolicy3 = Policy.DEFAULT;
        EncodingRule transportMetadataRule = new EncodingRule(3, defaultFieldDiscardingPolicy3);
        EncoderBuilder transportMetadataEncoderBuilder = EncoderRegistry.builderFor(
                Event.class,
                transportMetadataRule);
        EncoderRegistry.register(transportMetadataEncoderBuilder);
    }

    @Override
    public final void encode(Object value, Object buffer) {
        throw EncoderRegistry.unsupported(value);
    }
}
