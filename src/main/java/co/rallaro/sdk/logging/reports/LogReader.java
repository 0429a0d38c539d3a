/*
 * Builds one gzip archive out of the report log files that ReportsFileLogger writes.
 * buildReportsLogsFile clears the external reports directory and opens a new timestamped .txt.gz
 * file there. It writes an optional header block, then streams the rotated report files, then the
 * current head file. A read or write failure on one file is logged and skipped, so the returned
 * file may hold only part of the logs, or none of them.
 */
package co.rallaro.sdk.logging.reports;

import android.content.Context;

import co.rallaro.sdk.util.Closeables;
import co.rallaro.sdk.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * This class reads the report log files and writes them zipped up into a single compressed file in a known place.
 */
public class LogReader {

    /**
     * The two placeholders are the archive directory and the timestamp, so directory /x and time T
     * give "/x/Proxy Android - T.txt.gz".
     */
    private static final String REPORT_LOGS_FILENAME_COMPRESSED = "%s/Proxy Android - %s.txt.gz";

    private LogReader() {
    }

    /**
     * Generates a compressed file that consists of all report log files in the log directory and returns it.
     * The compressed file replaces the older one.
     *
     * @return the single consolidated compressed log file.
     */
    @NotNull
    public static File buildReportsLogsFile(
            @NotNull final Context context
    ) {
        // Same as the two-argument form with a null header, so no header block is written.
        return buildReportsLogsFile(context, null);
    }

    private static void writeHeader(
            @Nullable final String header,
            @NotNull final GZIPOutputStream compressedLogStream
    ) {
        // A null header skips the block entirely; an empty string still writes both separator
        // lines.
        if (header == null) {
            return;
        }

        try {
            compressedLogStream.write("Header------\r\n".getBytes());
            // The header gets no line break of its own, so the closing separator follows its last
            // character directly unless the caller's text ends with one.
            compressedLogStream.write(header.getBytes());
            compressedLogStream.write("------------\r\n".getBytes());
        } catch (final IOException e) {
            Timber.e(e, "Error while writing header info into file: %s", header);
        }
    }

    private static void writeLogFile(
            @NotNull final String filename,
            @NotNull final GZIPOutputStream compressedLogStream
    ) {
        // Copies the file in 1 KB chunks; a missing or unreadable file is logged and skipped, and
        // any bytes already copied from it stay in the archive.
        try (FileInputStream fis = new FileInputStream(filename)) {
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                compressedLogStream.write(buffer, 0, length);
            }
        } catch (final IOException e) {
            Timber.e(e, "Can not read log file %s", filename);
        }
    }

    private static void writeLogFiles(
            @NotNull final String logDirPath,
            @NotNull final GZIPOutputStream compressedLogStream
    ) {
        // Getting the list of old log files
        final List<String> logFileNames = new ArrayList<>();
        // Only names with the rotated-report prefix are listed, which leaves out the head file;
        // list returns null if the directory is missing or can't be read.
        final String[] reportsFiles = new File(logDirPath).list((dir, name) -> name.startsWith(ReportsFileLogger.REPORT_FILENAME_PREFIX));

        if (reportsFiles != null) {
            // The rotated files are ordered with FileAgeComparator on their names, and the head
            // file, which holds the latest entries, is always added after them.
            Arrays.sort(reportsFiles, new FileAgeComparator(ReportsFileLogger.REPORT_FILENAME_PREFIX));
            logFileNames.addAll(Arrays.asList(reportsFiles));
        }

        logFileNames.add(ReportsFileLogger.HEAD_REPORT_FILENAME);
        // Iterates over each log file and add them to the compressed file
        for (final String logFileName : logFileNames) {
            writeLogFile(logDirPath + "/" + logFileName, compressedLogStream);
        }
    }

    @NotNull
    public static File buildReportsLogsFile(
            @NotNull final Context context,
            @Nullable final String header
    ) {
        // Formatted in Locale.US so the digits in the file name stay ASCII whatever the device
        // locale is.
        final String time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date());
        final String logDirPath = FileUtil.getLogsDirectory(context);
        final File completeArchive = FileUtil.getExternalReportsDir(context);
        // The directory is emptied before the new file is created, so the new archive replaces the
        // older one.
        FileUtil.clearExternalReportsDir(context);
        final File f = new File(
                String.format(
                        Locale.US,
                        REPORT_LOGS_FILENAME_COMPRESSED,
                        completeArchive.getAbsolutePath(),
                        time
                )
        );
        FileOutputStream fOs = null;
        GZIPOutputStream compressedLogStream = null;
        try {
            fOs = new FileOutputStream(f, true);
            compressedLogStream = new GZIPOutputStream(fOs);
            writeHeader(header, compressedLogStream);
            writeLogFiles(logDirPath, compressedLogStream);
        } catch (final IOException e) {
            Timber.e(e, "Error while logging into file: %s", e.toString());
        } finally {
            // The gzip stream is closed first so its trailer is written into fOs before fOs itself
            // is closed; the reverse order would leave a truncated archive.
            Closeables.close(compressedLogStream);
            Closeables.close(fOs);
        }
        // f is returned even when writing failed, so the caller may get an empty, partial or
        // never-created file.
        return f;
    }
}
