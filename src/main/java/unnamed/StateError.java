/*
 * A value for an integer error code, compared and hashed by that code alone.
 */
package unnamed;

public final class StateError {
    public final int code;

    public StateError(int code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (other instanceof StateError) {
            StateError otherError = (StateError) other;
            return code == otherError.code;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Depends only on code, so equal codes always give equal hashes, matching equals.
        return (code ^ 1000003) * 1000003;
    }

    @Override
    public final String toString() {
        // The text shows the code followed by a fixed cause=null suffix, since the class holds no
        // cause.
        return EncoderRegistry.appendField(new StringBuilder("StateError{code="), code, ", cause=null}");
    }
}
