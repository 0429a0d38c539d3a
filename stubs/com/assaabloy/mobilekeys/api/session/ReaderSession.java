// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.session;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import java.io.Closeable;

/** An open session with the mobile key's applet, answering one command APDU at a time. */
public interface ReaderSession extends Closeable {
    boolean isSessionOpen();

    ApduResult process(ApduCommand command);

    @Override
    void close();
}
