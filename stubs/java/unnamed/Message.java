// Stand-in for the encoder library's field annotation that descriptors are keyed by.
package unnamed;

public @interface Message {
}
