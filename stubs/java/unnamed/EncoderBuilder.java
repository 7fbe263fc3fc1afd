// Stand-in for the encoder library's field descriptor: annotation type plus field value.
package unnamed;

public final class EncoderBuilder {
    public final Class annotation;
    public final EncodedField field;

    public EncoderBuilder(Class annotation, EncodedField field) {
        this.annotation = annotation;
        this.field = field;
    }
}
