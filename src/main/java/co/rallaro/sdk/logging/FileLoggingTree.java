/*
 * Timber tree that sends each log call to two file loggers sharing one directory: one batches
 * entries for upload and the other keeps rolling report files.
 */
package co.rallaro.sdk.logging;

import android.annotation.SuppressLint;

import co.rallaro.sdk.logging.reports.ReportsFileLogger;
import co.rallaro.sdk.logging.uploads.UploadsFilesLogger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * Log all log calls to the files used later for uploading and for generating reports
 */
public class FileLoggingTree extends Timber.Tree {

    private final UploadsFilesLogger uploadsFileLogger;
    private final ReportsFileLogger reportsFileLogger;

    public FileLoggingTree(final String logsDirPathEvent) {
        uploadsFileLogger = new UploadsFilesLogger(logsDirPathEvent);
        reportsFileLogger = new ReportsFileLogger(logsDirPathEvent);
    }

    @SuppressLint("LogNotTimber")
    @Override
    protected void log(int priority, @Nullable String tag, @NotNull String message, @Nullable Throwable t) {
        // The tag and throwable are dropped, so only priority and message reach the files, written
        // to the uploads file first and then the report file.
        uploadsFileLogger.logToUploadsFile(priority, message);
        reportsFileLogger.logToReportFile(priority, message);
    }
}
