// Stand-in for the encoder library's object-encoder callback.
package unnamed;

public interface Encoder {
    void encode(Object value, Object ctx);
}
