/*
 * A plain checked exception with no fields and only the default constructor.
 */
package unnamed;

public class BaseError extends Exception {
}
