/*
 * Builds one formatted log line: a timestamp, a one-letter level, then the source file, line,
 * method and message, ended by the given separator.
 */
package co.rallaro.sdk.logging;

import android.util.Log;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One line of the SDK's log files. */
public class LogTrace {
    private final int lineNumber;
    private final String message;
    private final int priority;
    private final String fileName;
    private final String methodName;
    private final String lineSeparator;
    /**
     * Set when the trace is built, not when it is printed, so the line shows when the call was
     * logged.
     */
    private final Date time = new Date();

    public LogTrace(int lineNumber, String message, int priority, String fileName, String methodName, String lineSeparator) {
        this.lineNumber = lineNumber;
        this.message = message;
        this.priority = priority;
        this.fileName = fileName;
        this.methodName = methodName;
        this.lineSeparator = lineSeparator;
    }

    /**
     * Maps an android.util.Log priority to its letter; ASSERT and any unknown value both give A.
     */
    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE: return "V";
            case Log.DEBUG: return "D";
            case Log.INFO: return "I";
            case Log.WARN: return "W";
            case Log.ERROR: return "E";
            default: return "A";
        }
    }

    @Override
    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(time)
                + " " + level(priority) + " " + fileName + ":" + lineNumber + " " + methodName + "() " + message
                + (lineSeparator != null ? lineSeparator : "\n");
    }
}
