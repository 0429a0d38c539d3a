// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** A reader came into range, changed, or went out of range (posted on the SDK's event bus). */
public final class ReaderVisibilityEvent {
    public enum Kind { APPEARED, UPDATED, DISAPPEARED }

    private final Kind kind;
    private final Reader reader;

    private ReaderVisibilityEvent(Kind kind, Reader reader) {
        this.kind = kind;
        this.reader = reader;
    }

    public static ReaderVisibilityEvent readerAppeared(Reader reader) {
        return new ReaderVisibilityEvent(Kind.APPEARED, reader);
    }

    public static ReaderVisibilityEvent readerUpdated(Reader reader) {
        return new ReaderVisibilityEvent(Kind.UPDATED, reader);
    }

    public static ReaderVisibilityEvent readerDisappeared(Reader reader) {
        return new ReaderVisibilityEvent(Kind.DISAPPEARED, reader);
    }

    public Kind getKind() {
        return kind;
    }

    public Reader getReader() {
        return reader;
    }
}
