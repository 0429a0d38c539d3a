// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.ApduResult;
import java.io.Closeable;

/**
 * A resource carried to or from the applet as a run of APDUs: read() hands out the next command
 * (null when there is none left) and write() takes the applet's answer to it.
 */
public interface SeosResource extends Closeable {
    void open() throws SeosResourceException;

    Object read();

    void write(ApduResult result) throws SeosResourceException;
}
