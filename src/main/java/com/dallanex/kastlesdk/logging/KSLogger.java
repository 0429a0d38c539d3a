/*
 * Formats log lines with a timestamp, level, optional class name and tag, keeps them in an
 * in-memory buffer, and writes the buffer to a log.txt file under the app's files directory.
 * Messages below INFO are dropped in log. The buffer is flushed on a new thread once it passes
 * 4096 characters, on demand through saveLogsAsync, or on the calling thread through
 * saveLogsSynchronously. Writes are serialized on the LogsWriter class lock, and nothing reaches
 * disk until initialize has set the directory path.
 */
package com.dallanex.kastlesdk.logging;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * This is for logging purpose.
 */
public class KSLogger {
    public static final String DATE_FORMAT = "dd-MMM-yyyy HH:mm:ss.SSS aaa";
    /**
     * SimpleDateFormat is not thread-safe, so log synchronizes on this shared instance while
     * formatting.
     */
    public static final SimpleDateFormat FORMAT = new SimpleDateFormat(DATE_FORMAT);
    private static final ArrayMap<Integer, String> LOG_LEVELS = new ArrayMap<>();

    /**
     * 524288 bytes; a background write that would bring the file to this size deletes and
     * recreates the file first.
     */
    private static final int MAX_DEBUG_FILE_SIZE = 1024 * 512;
    /**
     * Buffer length, in characters, above which storeMessage triggers a background flush.
     */
    private static final int MAX_LOGS_BUFFER_SIZE = 1024 * 4;
    private static final int MAX_INFO_FILE_SIZE = 1024 * 512;

    private static final String TAG = KSLogger.class.getCanonicalName();

    static {
        LOG_LEVELS.put(Log.DEBUG, "DEBUG");
        LOG_LEVELS.put(Log.ERROR, "ERROR");
        LOG_LEVELS.put(Log.INFO, "INFO");
        LOG_LEVELS.put(Log.WARN, "WARN");
    }

    /**
     * Directory for the log file; it stays null until initialize runs, and writeToFile returns
     * without writing while it is null, so that flushed content is discarded.
     */
    private static String FilePath;
    /**
     * Current log file; reset to null by initialize and by a failed creation, so the next write
     * creates it again.
     */
    private static File File = null;
    private static final String FILE_NAME = "log.txt";

    private static StringBuffer LogsBuffer = null;

    public static void d(Class clazz, String tag, String msg) {
        log(Log.DEBUG, clazz, tag, msg);
    }

    public static void e(Class clazz, String tag, String msg) {
        log(Log.ERROR, clazz, tag, msg);
    }

    public static void exception(Class clazz, String tag, Exception e) {
        log(Log.ERROR, clazz, tag, Log.getStackTraceString(e));
    }

    public static void i(Class clazz, String tag, String msg) {
        log(Log.INFO, clazz, tag, msg);
    }

    /**
     * The long names that part of the SDK calls: the same as i, d and e.
     */
    public static void info(Class clazz, String tag, String msg) {
        i(clazz, tag, msg);
    }

    public static void debug(Class clazz, String tag, String msg) {
        d(clazz, tag, msg);
    }

    public static void error(Class clazz, String tag, String msg) {
        e(clazz, tag, msg);
    }

    public static void initialize(Context context) {
        FilePath = context.getFilesDir() + File.separator + "Dallanex" + File.separator + "Log";
        // The next write opens the log file under the new path.
        File = null;
    }

    private static void log(int level, Class clazz, String tag, String msg) {

        // Android's DEBUG and VERBOSE constants are below INFO, so d and debug calls, including
        // those inside LogsWriter, never reach the buffer.
        if (level < Log.INFO) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        String currentDate;
        synchronized (FORMAT) {
            currentDate = FORMAT.format(cal.getTime());
        }

        String strLevel = LOG_LEVELS.get(level);
        String content;
        if (clazz == null) {
            // With no class, the line reads date, level, tag and message separated by colons; a
            // level missing from LOG_LEVELS prints as an empty field.
            content = currentDate + "  : " + (strLevel == null ? "" : strLevel) + " : " + tag + " : " + msg;
        } else {
            content = currentDate + " " + clazz.getName() + " : " + (strLevel == null ? "" : strLevel) + " : " + tag + " : " + msg;
        }

        storeMessage(content);
    }

    /**
     * Writes the log messages from buffered memory to File Asynchronously
     */
    public static void saveLogsAsync() {
        if (LogsBuffer != null) {
            synchronized (KSLogger.class) {
                // Copying and clearing under the class lock keeps messages appended concurrently
                // by storeMessage from being lost or written twice.
                String logContent = LogsBuffer.toString();
                LogsBuffer.setLength(0);
                new Thread(new LogsWriter(logContent)).start();
            }
        }
    }

    /**
     * Writes the log messages from buffered memory to File Asynchronously, if buffer size crosses a limit. By default this is 4 KB
     */
    private static void saveLogsIfBufferSpaceFull() {
        // Checked after every append; for example, a buffer of 4100 characters is handed to a new
        // writer thread and emptied.
        if (LogsBuffer.length() > MAX_LOGS_BUFFER_SIZE) {
            synchronized (KSLogger.class) {
                String logContent = LogsBuffer.toString();
                LogsBuffer.setLength(0);
                new Thread(new LogsWriter(logContent)).start();
            }
        }
    }

    /**
     * Writes the buffered logs synchronously.
     */
    public static void saveLogsSynchronously() {
        if (LogsBuffer != null) {
            synchronized (KSLogger.class) {
                String logContent = LogsBuffer.toString();
                LogsBuffer.setLength(0);
                // Passes false, so this path does not apply the file size rollover that background
                // writes apply.
                LogsWriter.writeToFile(logContent, false);
            }
        }
    }

    /**
     * Stores the log messages in buffer
     *
     * @param msg log message
     */
    private static void storeMessage(final String msg) {
        // Double-checked creation: the buffer is created once, on the first stored message, under
        // the class lock.
        if (LogsBuffer == null) {
            synchronized (KSLogger.class) {
                if (LogsBuffer == null) {
                    LogsBuffer = new StringBuffer();
                }
            }
        }

        synchronized (KSLogger.class) {
            LogsBuffer.append(msg);
            LogsBuffer.append("\n");
        }

        saveLogsIfBufferSpaceFull();
    }

    public static void w(Class clazz, String tag, String msg) {
        log(Log.WARN, clazz, tag, msg);
    }

    private static class LogsWriter implements Runnable {
        String content;

        LogsWriter(String logContents) {
            content = logContents;
        }

        private static void writeToFile(String content, boolean writeSynchronously) {
            // The LogsWriter class lock serializes writes from concurrent writer threads and
            // synchronous flushes to the one file.
            synchronized (LogsWriter.class) {
                OutputStream outputFileStream = null;
                try {
                    if (FilePath == null) {
                        KSLogger.d(null, TAG, "File Path is null. Skip Contents Writing");
                        return;
                    }

                    //create file if not exist
                    if (File == null || !File.exists()) {
                        createLogFile();
                    }

                    //check file length crossed the max length
                    if (writeSynchronously) {
                        int contentLength = content.length();
                        if (File != null && File.length() + contentLength >= MAX_DEBUG_FILE_SIZE) {
                            KSLogger.d(null, TAG, "Existing File Size max limit reached. Deleting and Creating New File");
                            final boolean deleted = File.delete();
                            KSLogger.d(null, TAG, "Deletion File Status - " + deleted);
                            createLogFile();
                        }
                    }

                    if (File != null) {

                        // true = append file
                        outputFileStream = new FileOutputStream(File, true);
                        if (content != null && content.length() > 0) {
                            outputFileStream.write(content.getBytes());
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error in writing in Log File");
                } finally {
                    // Flushing and closing in finally runs even after a write error; the early
                    // return for a null path leaves the stream null, so nothing is closed.
                    if (outputFileStream != null) {
                        try {
                            outputFileStream.flush();
                            outputFileStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Error in closing Stream");
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            writeToFile(content, true);
        }

        /**
         * Creates the File on the device
         */
        private static void createLogFile() {
            try {
                File fileDir = new File(FilePath);

                // Creates the whole directory chain when missing; if mkdirs fails, createNewFile
                // then fails with an IOException, which leaves File null.
                if (!fileDir.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    fileDir.mkdirs();
                }

                File tempFile = File;
                String logFilePath = FilePath + File.separator + FILE_NAME;

                // Points File at the fixed log.txt path; an existing file is kept and appended to
                // rather than truncated.
                File = new File(logFilePath);
                if (!File.exists()) {
                    File.createNewFile();
                }
            } catch (IOException e) {
                File = null;
                Log.e(TAG, "Error in writing in Log File " + e.getMessage());
            }
        }
    }
}
