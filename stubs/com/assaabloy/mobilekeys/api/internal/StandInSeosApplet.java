// Stand-in for the Seos applet on the device (a secure element, which Robolectric has none of): it
// answers the selection of its own application identifier and refuses every other command.
package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import java.util.Arrays;

class StandInSeosApplet implements ReaderSession {
    private static final byte[] INSTRUCTION_NOT_SUPPORTED = {0x6D, 0x00};

    private boolean open = true;
    private boolean selected;

    @Override
    public boolean isSessionOpen() {
        return open;
    }

    @Override
    public ApduResult process(ApduCommand command) {
        if (!open) throw new IllegalStateException("session closed");
        if (command.isSelectAid()) {
            selected = Arrays.equals(command.getData(), SeosConstants.getSeosAppletAid());
            return new ApduResult((selected ? StatusWord.NO_ERROR : StatusWord.FILE_NOT_FOUND).toBytes());
        }
        return new ApduResult(INSTRUCTION_NOT_SUPPORTED);
    }

    @Override
    public void close() {
        open = false;
    }
}
