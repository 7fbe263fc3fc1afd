/*
 * Lists the four states a network change can be classified as.
 */
package unnamed;

public enum NetworkChange {
    INITIAL, UNCHANGED, RESTART, WAITING
}
