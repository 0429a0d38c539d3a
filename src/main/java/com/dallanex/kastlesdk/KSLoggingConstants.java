package com.dallanex.kastlesdk;

import java.io.File;

/**
 * Where the SDK keeps its log and the exported PDF, under the app's files directory.
 */
public final class KSLoggingConstants {
    /**
     * Folder of log.txt as KSLogger writes it, appended to the files directory (so it starts with
     * a separator).
     */
    public static final String FILE_PATH_DIRECTORY = File.separator + "Dallanex" + File.separator + "Log";
    /**
     * Folder of the exported PDF inside the files directory.
     */
    public static final String PDF_FILE_DIRECTORY = "Northgate";

    private KSLoggingConstants() {
    }
}
