/*
 * Appends one formatted trace line per log call to a head report file and rotates that file by
 * size. Before each write, a head file of 5242880 bytes or more is renamed to the prefix plus the
 * current millisecond time, and the append then starts a new head file. When five or more rotated
 * files exist, the first one after sorting is deleted. LogReader finds these files through the
 * same two name constants.
 */
package co.rallaro.sdk.logging.reports;

import android.util.Log;

import co.rallaro.sdk.logging.Common;
import co.rallaro.sdk.logging.LogTrace;
import co.rallaro.sdk.util.Closeables;
import co.rallaro.sdk.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class ReportsFileLogger {

    /**
     * LogReader uses both names to pick files for the archive, so changing either one changes what
     * the archive contains.
     */
    public static final String HEAD_REPORT_FILENAME = "report_head_log";
    public static final String REPORT_FILENAME_PREFIX = "report_log_";

    private final String directory;

    public ReportsFileLogger(@NotNull final String directory) {
        this.directory = directory;
    }

    private boolean copyFileForReports(final @NotNull File logFile, final @NotNull String directory) {
        // The rotated name is report_log_ followed by the epoch millisecond count, which
        // FileAgeComparator later orders by.
        final String reportsFileName = directory + "/" + REPORT_FILENAME_PREFIX + new Date().getTime();
        return logFile.renameTo(new File(reportsFileName));
    }

    @NotNull
    private File prepareReportLogFiles(
            @NotNull final String logDirPath,
            @NotNull final String headReportFilename
    ) {
        String logFilePath = logDirPath + "/" + headReportFilename;
        File logFile = new File(logFilePath);
        // length() is 0 for a missing file, so the first call just creates the head file through
        // the append.
        long fileSize = logFile.length();
        // 5242880 bytes is 5 MiB; the check runs before the write, so a rotated file can go past
        // that by one entry.
        if (fileSize >= 5242880L) {
            if (copyFileForReports(logFile, logDirPath)) {
                // After a successful rename nothing exists at this path any more, so the append
                // that follows creates a fresh head file.
                logFile = new File(logFilePath);
            } else {
                Log.d("FileLoggingTree", "The log file was not copied, we will append to the current one and try later");
            }
            // Purging runs only on the rotation path, and it runs even if the rename failed.
            purgeOldReportFiles(logDirPath);
        }
        return logFile;
    }

    private void purgeOldReportFiles(final @NotNull String directory) {
        final String[] files = new File(directory).list((dir, name) -> name.startsWith(REPORT_FILENAME_PREFIX));
        if (files == null) {
            return;
        }
        // Each rotation adds one file, so when the fifth one appears, one is deleted and four
        // rotated files remain after each purge.
        if (files.length < 5) {
            return;
        }
        Arrays.sort(files, new FileAgeComparator(REPORT_FILENAME_PREFIX));
        final String oldestLog = files[0];
        FileUtil.deleteFile(directory + "/" + oldestLog);
    }

    public void logToReportFile(
            final int priority,
            @NotNull final String message
    ) {
        FileOutputStream out = null;
        try {
            final File logFile = prepareReportLogFiles(directory, HEAD_REPORT_FILENAME);
            out = new FileOutputStream(logFile, true);
            final StackTraceElement stackElement = Common.getCallingStackElement();
            // Each entry ends with the platform line separator, so report files read as plain text
            // lines.
            final String line = System.getProperty("line.separator");

            out.write(new LogTrace(
                    stackElement.getLineNumber(),
                    message,
                    priority,
                    stackElement.getFileName(),
                    stackElement.getMethodName(),
                    line
            ).toString().getBytes());
        } catch (final Exception e) {
            // Calling Timber here would send the error back through FileLoggingTree into this same
            // method.
            Log.e("FileLoggingTree", "Error while logging into file : " + e);
        } finally {
            Closeables.close(out);
        }
    }
}
