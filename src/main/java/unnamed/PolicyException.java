/*
 * A checked exception whose message is the message key itself.
 */
package unnamed;

/** An app policy that cannot work; key is the message key. */
public final class PolicyException extends Exception {
    public final String key;

    public PolicyException(String key) {
        super(key);
        this.key = key;
    }
}
