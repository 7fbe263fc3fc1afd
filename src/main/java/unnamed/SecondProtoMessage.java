/*
 * A protobuf-lite style message with three submessage fields and a presence bit field, whose
 * default instance is created and registered once at class load. newBuilder starts from that
 * default. The static setters store a field and set its presence bit. dynamicMethod answers the
 * runtime's numbered requests, returning a ProtoBuilder on the default for request 5.
 */
package unnamed;

public final class SecondProtoMessage extends ProtoLiteBase implements ProtoMessageOrBuilder {
    private ProtoSubmessageOne first;
    private ProtoSubmessageTwo second;
    private ProtoSubmessageThree third;
    private int bitField0;

    private static final SecondProtoMessage DEFAULT_INSTANCE;

    static {
        SecondProtoMessage message = new SecondProtoMessage();
        DEFAULT_INSTANCE = message;
        ProtoLiteBase.registerDefaultInstance(SecondProtoMessage.class, message);
    }

    public static ProtoBuilder newBuilder() {
        return (ProtoBuilder) DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Each setter ORs in its own bit, so setting first and then second leaves bitField0 at 3, and
     * repeating a setter changes nothing further.
     */
    public static void setFirst(SecondProtoMessage message, ProtoSubmessageOne value) {
        message.first = value;
        message.bitField0 |= 1;
    }

    public static void setSecond(SecondProtoMessage message, ProtoSubmessageTwo value) {
        message.second = value;
        message.bitField0 |= 2;
    }

    @Override
    public final Object dynamicMethod(int method, ProtoLiteBase argument) {
        // Shifts the 1-based request number to a case index; numbers outside 1 to 6 return null.
        switch (method - 1) {
            case 0: {
                return ((byte)1);
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] objects = new Object[]{"", "", "", ""};
                return new ProtoStructInfo(SecondProtoMessage.DEFAULT_INSTANCE, "", objects);
            }
            case 3: {
                return new SecondProtoMessage();
            }
            case 4: {
                return new ProtoBuilder(SecondProtoMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return SecondProtoMessage.DEFAULT_INSTANCE;
            }
        }

        return null;
    }
}
