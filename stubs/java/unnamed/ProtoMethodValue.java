// Stand-in for the protobuf-lite runtime's merged builder class; kind selects the message it builds.
package unnamed;

public final class ProtoMethodValue {
    public final int kind;
    public final ProtoLiteBase message;

    public ProtoMethodValue(int kind, ProtoLiteBase message) {
        this.kind = kind;
        this.message = message;
    }
}
