/*
 * Appends each log call as a JSON entry with a comma separator to a temp file, and hands the file
 * over for upload by renaming it. Before each write, a temp file of 30000 bytes or more is renamed
 * to log_to_upload_ plus the current millisecond time, the prefix LogFilesUploader lists, and the
 * append then starts a new temp file. Entries that don't parse as JSON are dropped.
 */
package co.rallaro.sdk.logging.uploads;

import android.util.Log;

import co.rallaro.sdk.logging.Common;
import co.rallaro.sdk.logging.LogTrace;
import co.rallaro.sdk.util.Closeables;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UploadsFilesLogger {

    private static final String TEMP_LOGS_FILENAME = "temp_logs";

    private final String directory;

    public UploadsFilesLogger(
            @NotNull final String directory
    ) {
        this.directory = directory;
    }

    private boolean copyFileToUpload(final @NotNull File logFile, final @NotNull String directory) {
        // The new name must keep the log_to_upload prefix, or LogFilesUploader won't find the
        // file.
        final String reportsFileName = directory + "/log_to_upload_" + new Date().getTime();
        return logFile.renameTo(new File(reportsFileName));
    }

    @NotNull
    private File prepareUploadLogFile(
            @NotNull final String logDirPath,
            @NotNull final String fileName
    ) {
        String logFilePath = logDirPath + "/" + fileName;
        File logFile = new File(logFilePath);
        long fileSize = logFile.length();
        // Checked before writing, so a handed-over file is at least 30000 bytes; if the rename
        // fails, entries keep going to the same file and the next call tries again.
        if (fileSize >= 30000L) {
            if (copyFileToUpload(logFile, logDirPath)) {
                logFile = new File(logFilePath);
            } else {
                Log.d("UploadsFilesLogger", "The log file was not copied, we will append to the current one and try in the next run");
            }
        }
        return logFile;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public synchronized void logToUploadsFile(
            final int priority,
            @NotNull final String message
    ) {
        FileOutputStream out = null;
        try {
            final File logFile = prepareUploadLogFile(directory, TEMP_LOGS_FILENAME);
            out = new FileOutputStream(logFile, true);
            final StackTraceElement stackElement = Common.getCallingStackElement();

            String logString = new LogTrace(
                    stackElement.getLineNumber(),
                    message,
                    priority,
                    stackElement.getFileName(),
                    stackElement.getMethodName(),
                    ","
            ).toString();

            // The written bytes keep the separator, so the file holds entries joined by commas,
            // which LogFilesUploader wraps into a JSON array.
            if (logString.startsWith(",")) {
                // so the separator is indeed the first character and is not part of the actual log, we have to exclude it
                new JSONObject(logString.substring(1));
            } else {
                new JSONObject(logString);
            }

            // Reached only after the JSON check passes, so every entry in the file parses on its
            // own.
            out.write(logString.getBytes());
        } catch (final JSONException e) {
            // Calling Timber here would send the error back through FileLoggingTree into this same
            // logger.
            Log.e("UploadsFilesLogger", "Invalid log entry discarded. Not JSON: " + e + ". Message:" + message);
        } catch (final Exception e) {
            Log.e("UploadsFilesLogger", "Error while logging into file : " + e);
        } finally {
            Closeables.close(out);
        }
    }
}
