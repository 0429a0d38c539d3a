/*
 * Wraps one name string; toString returns it as is, so it can return null.
 */
package co.rallaro.sdk.api;

public class Name {
    public String name;

    public Name(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
