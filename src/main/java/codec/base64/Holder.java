/*
 * Mutable box for one value of type T, which may be null.
 */
package codec.base64;

public class Holder<T> {

    private T t;

    public Holder(T t) {
        this.t = t;
    }

    public T getValue() {
        return t;
    }

    public void setValue(T t) {
        this.t = t;
    }
}
