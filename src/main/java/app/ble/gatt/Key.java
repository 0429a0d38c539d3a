package app.ble.gatt;

/** A card-style key: usable once complete, of a size in bits. */
public interface Key {
    boolean isComplete();

    short getSize();
}
