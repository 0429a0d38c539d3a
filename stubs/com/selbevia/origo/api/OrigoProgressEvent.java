// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

/** How far an endpoint update has got: keys handled so far of the total. */
public class OrigoProgressEvent {
    private final int mDone;
    private final int mTotal;

    public OrigoProgressEvent(int done, int total) {
        mDone = done;
        mTotal = total;
    }

    public int getDone() {
        return mDone;
    }

    public int getTotal() {
        return mTotal;
    }
}
