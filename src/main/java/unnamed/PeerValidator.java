/*
 * A callback that returns an answer for a value supplied by a peer.
 */
package unnamed;

/** Answers for a value handed over by a peer, e.g. a socket descriptor to protect. */
public interface PeerValidator {
    Object validate(Object value);
}
