package unnamed;

public final class UnsupportedEventEncoder implements Encoder {
    public static final UnsupportedEventEncoder INSTANCE = new UnsupportedEventEncoder();

    @Override
    public final void encode(Object obj, Object obj2) {
        throw StandardAccessor.notEncodable(obj);
    }

    static {
        // Class initialization registers field numbers 1 to 3 for Message.
        StandardAccessor.register(StandardAccessor.forType(Message.class, new EncodedField(1, Encoding.DEFAULT)));
        StandardAccessor.register(StandardAccessor.forType(Message.class, new EncodedField(2, Encoding.DEFAULT)));
        StandardAccessor.register(StandardAccessor.forType(Message.class, new EncodedField(3, Encoding.DEFAULT)));
    }
}
