/*
 * A protobuf-lite style message with three strings that start empty and a presence bit field. Its
 * default instance is created and registered once at class load. dynamicMethod answers the
 * runtime's numbered requests with fixed values, schema info, new instances or that shared
 * default.
 */
package unnamed;

public final class DynamicProtoMessage extends ProtoLiteBase implements ProtoMessageOrBuilder {
    private int bitField0;

    private String textOne = "";

    private String textTwo = "";

    private String textThree = "";

    private static final DynamicProtoMessage DEFAULT_INSTANCE;

    static {
        DynamicProtoMessage message = new DynamicProtoMessage();
        DEFAULT_INSTANCE = message;
        ProtoLiteBase.registerDefaultInstance(DynamicProtoMessage.class, message);
    }

    @Override
    public final Object dynamicMethod(int method, ProtoLiteBase argument) {
        // method - 1 makes the number a case index: 1 returns byte 1, 2 null, 3 the schema info, 4
        // a new instance, 5 a ProtoMethodValue on the default and 6 the default. Any other number
        // gives null.
        switch (method - 1) {
            case 0: {
                return ((byte)1);
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] objects = new Object[]{"", "", "", ""};
                return new ProtoStructInfo(DynamicProtoMessage.DEFAULT_INSTANCE, "", objects);
            }
            case 3: {
                return new DynamicProtoMessage();
            }
            case 4: {
                return new ProtoMethodValue(6, DynamicProtoMessage.DEFAULT_INSTANCE);
            }
            case 5: {
                return DynamicProtoMessage.DEFAULT_INSTANCE;
            }
        }

        return null;
    }
}
