/*
 * Supplies the AccessSdk instance that the static AccessSdk accessors read.
 */
package app.access;

public interface SdkProvider {
    AccessSdk getSdk();
}
