/*
 * A BaseError subtype that carries only an integer code.
 */
package unnamed;

public final class CodedException extends BaseError {
    public final int code;

    public CodedException(int errorCode) {
        this.code = errorCode;
    }
}
