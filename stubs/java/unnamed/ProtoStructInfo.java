// Stand-in for the protobuf-lite runtime's message schema holder.
package unnamed;

public final class ProtoStructInfo {
    public final ProtoLiteBase defaultInstance;
    public final String info;
    public final Object[] objects;

    public ProtoStructInfo(ProtoLiteBase defaultInstance, String info, Object[] objects) {
        this.defaultInstance = defaultInstance;
        this.info = info;
        this.objects = objects;
    }
}
