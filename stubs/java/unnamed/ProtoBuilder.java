// Stand-in for the protobuf-lite runtime's message builder.
package unnamed;

public final class ProtoBuilder {
    public final ProtoLiteBase message;

    public ProtoBuilder(ProtoLiteBase message) {
        this.message = message;
    }
}
