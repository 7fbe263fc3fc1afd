// Stand-in for the encoder library's field annotation value: a tag and its encoding.
package unnamed;

public final class EncodedField {
    public final int tag;
    public final Encoding encoding;

    public EncodedField(int tag, Encoding encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }
}
