/*
 * Uploads the batched log files that UploadsFilesLogger writes to the logs API, one gzipped JSON
 * request per file. uploadPendingFiles claims a class-wide running flag, then checks that the user
 * is a proxy user and that the network is up. It lists every log_to_upload file and sends each one
 * of 40000 bytes or less, deleting every file after its attempt whatever the result. The static
 * stop flag, set by stop(), is checked between files. Every return after the flag is claimed goes
 * through logProcessComplete, which resets both flags and calls the completion callback.
 */
package co.rallaro.sdk.logging.uploads;

import android.net.ConnectivityManager;

import co.rallaro.sdk.api.Error;
import co.rallaro.sdk.api.LogsApi;
import co.rallaro.sdk.util.FileUtil;
import co.rallaro.sdk.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Response;

import timber.log.Timber;

public class LogFilesUploader {

    private LogFilesUploader() {
    }

    /**
     * Both flags are static and volatile so a stop() from another thread is seen by the upload
     * loop; running is set under the class lock but cleared without it.
     */
    private static volatile boolean stop;
    private static volatile boolean running;

    private static RequestBody buildGzippedRequestContent(
            @NotNull final String filename
    ) {
        // A null here means the file couldn't be read or wasn't valid JSON, and the caller then
        // sends no request.
        final String logFileContent = buildLogFileContent(filename);
        if (logFileContent == null) {
            return null;
        }
        final RequestBody logBody = RequestBody.create(MediaType.get("application/json"), logFileContent);
        return gzipLogBody(logBody);
    }

    private static String buildLogFileContent(
            @NotNull final String filename
    ) {
        final StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(new File(filename)))) {
            String line;
            // Lines are joined with no separator between them, so the entries' own commas are the
            // only delimiters.
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }

            final String logEntry = stringBuilder.toString();
            // Entries are comma-separated JSON objects: one trailing comma is dropped before
            // wrapping, so {"m":1},{"m":2}, becomes {"logs":[{"m":1},{"m":2}]}.
            final String logEntryTrimmed = logEntry.endsWith(",") ? logEntry.substring(0, logEntry.length() - 1) : logEntry;
            final String jsonWrapped = "{\"logs\":[" + logEntryTrimmed + "]}";

            // Parsing checks the content and re-serialises it; a JSONException falls through to
            // the delete below.
            return new JSONObject(jsonWrapped).toString();
        } catch (final IOException e) {
            Timber.e(e, "Error received when reading the log file %s. Will be retried later.", filename);
            // A read failure returns before the delete below, so this method leaves the file in
            // place.
            return null;
        } catch (final JSONException e) {
            Timber.e(e, "Error parsing string to JSON format");
        }

        // If json file is invalid, discard file as there is nothing we can do
        FileUtil.deleteFile(filename);
        return null;
    }

    private static void deletePendingLogFiles(
            @NotNull final String logDirPath
    ) {
        for (final String logFilePath : getPendingLogFiles(logDirPath)) {
            FileUtil.deleteFile(logFilePath);
        }
    }

    @NotNull
    private static List<String> getPendingLogFiles(
            @NotNull final String logDirPath
    ) {
        final File file = new File(logDirPath);
        // Matches every name with the log_to_upload prefix; File.list gives no guaranteed order,
        // so files may be sent in any order.
        final String[] files = file.list((dir, name) -> name.startsWith("log_to_upload"));
        final List<String> result = new ArrayList<>();
        if (files != null) {
            for (final String f : files) {
                final String filePath = logDirPath + "/" + f;
                result.add(filePath);
            }
        }
        return result;
    }

    private static RequestBody gzipLogBody(
            @NotNull final RequestBody body
    ) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // A new gzip wrapper is made on each call, so the body can be written more than
                // once.
                BufferedSink compressedSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(compressedSink);
                // Closing flushes the gzip trailer; without it the server would receive a
                // truncated stream.
                compressedSink.close();
            }

            @Override
            public long contentLength() {
                // -1 tells OkHttp the length is unknown, so the body is sent with chunked transfer
                // encoding.
                return -1; // We don't know the compressed length in advance!
            }
        };
    }

    private static void logProcessComplete(
            @Nullable final String msg,
            @NotNull final LogFilesUploadComplete logFilesUploadComplete
    ) {
        if (msg != null) {
            Timber.i(msg);
        }
        logProcessComplete(logFilesUploadComplete);
    }

    private static boolean preconditionsAreMet(
            @NotNull final String logDirPath,
            final boolean isProxyUser,
            @NotNull final ConnectivityManager connectivityManager,
            @NotNull final LogFilesUploadComplete logFilesUploadComplete
    ) {
        // For a non-proxy user the pending files are deleted rather than kept, so they are never
        // sent later.
        if (!isProxyUser) {
            deletePendingLogFiles(logDirPath);
            logProcessComplete(
                    "User is not white listed for log files upload. Pending log files removed, exiting.",
                    logFilesUploadComplete
            );
            return false;
        }

        if (!NetworkUtil.isNetworkUp(connectivityManager)) {
            logProcessComplete("FileUploadUtil Network not available, exiting.", logFilesUploadComplete);
            return false;
        }

        return true;
    }

    private static void sendLogFile(
            @NotNull final String logFilePath,
            @NotNull final LogsApi logsApi,
            @NotNull final Converter<ResponseBody, Error> converter
    ) {
        final RequestBody body = buildGzippedRequestContent(logFilePath);
        if (body == null) {
            return;
        }

        try {
            Response<Void> response = logsApi.sendLogs(body).execute();
            // Only a successful response deletes the file here; failures are only logged, and
            // uploadPendingFiles deletes the file afterwards anyway.
            if (response.isSuccessful()) {
                FileUtil.deleteFile(logFilePath);
            } else {
                final Error error;
                if (response.errorBody() != null) {
                    // A server error body is converted into Error for the log line; with no body,
                    // a local Error carries the HTTP status code instead.
                    error = converter.convert(response.errorBody());
                } else {
                    error = new Error("Unknown logs api error.",
                            "Error received when processing the log file " + logFilePath,
                            "",
                            String.valueOf(response.code())
                    );
                }
                Timber.d(
                        "Error reported by the server when sending the log file %s. Error: %s",
                        logFilePath,
                        error.toString()
                );
            }
        } catch (final IOException e) {
            // Network failures are logged and not retried within this batch.
            Timber.e(e, "Error received when sending the log file %s", logFilePath);
        }
    }

    /**
     * If there is a request to upload log files it will stop the current process as soon as possible. The current file being processed
     * should be processed normally but no more files should be processed unless a new request is made to upload files.
     */
    public static void stop() {
        stop = true;
    }

    public static void uploadPendingFiles(
            @NotNull final String logDirPath,
            final boolean isProxyUser,
            @NotNull final ConnectivityManager connectivityManager,
            @NotNull final LogsApi logsApi,
            @NotNull final Converter<ResponseBody, Error> converter,
            @NotNull final LogFilesUploadComplete logFilesUploadComplete
    ) {
        // running is checked and set under the class lock so two concurrent calls can't both start
        // a batch; the losing call returns without calling the completion callback.
        synchronized (LogFilesUploader.class) {
            if (running) {
                Timber.i("There is already another upload batch in progress, can not start another one.");
                return;
            }

            Timber.i("Starting log files upload process.");
            running = true;
        }

        if (!preconditionsAreMet(logDirPath, isProxyUser, connectivityManager, logFilesUploadComplete)) {
            return;
        }

        final List<String> pendingLogFilesList = getPendingLogFiles(logDirPath);
        if (pendingLogFilesList.isEmpty()) {
            logProcessComplete("There are no log files to upload.", logFilesUploadComplete);
            return;
        }

        Timber.i("There are %d log files to upload.", pendingLogFilesList.size());
        for (int i = 0; i < pendingLogFilesList.size(); i++) {
            // stop is read before each file, so a stop() during a send takes effect only after
            // that file finishes.
            if (stop) {
                logProcessComplete("Stopping upload process requested.", logFilesUploadComplete);
                return;
            }
            final String logFilePath = pendingLogFilesList.get(i);
            final long logFileSize = new File(logFilePath).length();
            // UploadsFilesLogger hands files over once they reach 30000 bytes, so this limit only
            // catches files that grew well past that before being renamed.
            if (logFileSize <= 40000L) {
                Timber.i(
                        "Processing file %d of %d %s.",
                        i + 1,
                        pendingLogFilesList.size(),
                        logFilePath
                );
                sendLogFile(logFilePath, logsApi, converter);
            } else {
                Timber.w(
                        "File %d was considerably larger than UPLOAD_FILE_SIZE_ABSOLUTE_MAX_BYTES at %d bytes, skipping upload.",
                        i + 1,
                        logFileSize
                );
            }
            // Each listed file is deleted here whether it was sent, rejected, skipped for size or
            // unreadable.
            FileUtil.deleteFile(logFilePath);
        }
        logProcessComplete(logFilesUploadComplete);
    }

    private static void logProcessComplete(
            @NotNull final LogFilesUploadComplete logFilesUploadComplete
    ) {
        // Both flags are reset together, so a stop() ends its effect when the batch it applied to
        // completes.
        running = false;
        stop = false;
        logFilesUploadComplete.onComplete();
        Timber.i("Log files upload process completed.");
    }
}
