/*
 * Single-method contract for objects released by calling dispose.
 */
package app;

public interface Disposable {
    void dispose();
}
