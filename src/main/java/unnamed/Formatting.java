/*
 * One operation that maps a value to its formatted form; Formatter implements it.
 */
package unnamed;

public interface Formatting {
    Object format(Object value);
}
