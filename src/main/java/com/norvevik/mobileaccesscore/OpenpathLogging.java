/*
 * Collects log messages from static level methods, formats each with time, level, thread and
 * calling location, prints it to standard output and hands it to a background handler thread.
 * There each entry is buffered for the on-disk log file and queued for upload to CloudWatch Logs
 * in time-sorted batches of up to 20, sent once 20 are queued or 30 seconds pass without a new
 * message, and removed from the queue only after a successful send. flushToFile writes the
 * buffered lines and rotates to a new file after 256000 bytes, while openLogFile prunes old files.
 * readLogFiles and getZippedLogs read the files back, size-capped, as plain text or base64 zips.
 * The static methods route through the most recently constructed instance, and uploads start only
 * after initCloudWatch.
 */
package com.norvevik.mobileaccesscore;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.logs.AmazonCloudWatchLogsClient;
import com.amazonaws.services.logs.model.CreateLogStreamRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsResult;
import com.amazonaws.services.logs.model.InputLogEvent;
import com.amazonaws.services.logs.model.InvalidSequenceTokenException;
import com.amazonaws.services.logs.model.LogStream;
import com.amazonaws.services.logs.model.PutLogEventsRequest;
import com.amazonaws.services.logs.model.PutLogEventsResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OpenpathLogging {
    /**
     * CloudWatch log group used by every upload and every stream lookup.
     */
    private static String baseLogGroup = "/op/titanium";
    /**
     * Compared against stack frame class names in formatMessage to find the caller, so it has to
     * match this class's real fully qualified name.
     */
    private static String className = "com.norvevik.mobileaccesscore.OpenpathLogging";

    private String identityId;
    private int userId;

    /**
     * Null until initCloudWatch and again after clearCredentials; LogBatchSender checks it before
     * each upload.
     */
    private AmazonCloudWatchLogsClient cloudWatchClient;

    /**
     * Checked by trySendBatch; set by initCloudWatch, cleared by clearCredentials and by an
     * AmazonServiceException during an upload.
     */
    private boolean cloudEnabled;
    /**
     * Set only by ensureLogStream once the stream is found or created; uploads are refused until
     * then.
     */
    private boolean streamReady;
    /**
     * Passed with each PutLogEvents call and replaced by the token from each result or from an
     * InvalidSequenceTokenException.
     */
    private String sequenceToken;

    /**
     * 500 * 512 = 256000 bytes.
     */
    private final int maxFileSize = 500 * 512;
    /**
     * Appended directly to getFilesDir(), so both slashes are needed to form a path like
     * <files>/op_feedback/log-<millis>.txt.
     */
    private final String feedbackDir = "/op_feedback/";

    private OpenpathForegroundService service;
    /**
     * Entries awaiting upload in arrival order; the front pendingCount entries are the batch in
     * flight.
     */
    private ArrayList<LogEntry> queue;
    private LogSyncManager uploadState;
    /**
     * All queue work, batch uploads, flush scheduling and stream setup run on this single looper,
     * so they execute one after another.
     */
    Handler handler;
    private HandlerThread loggingThread;

    private boolean sending;
    /**
     * How many queue slots the in-flight batch covers, so onBatchSent can remove exactly that many
     * from the front.
     */
    private int pendingCount = 0;
    private static int batchSize = 20;
    private static int flushIntervalMs = 30000;
    /**
     * Entries arriving while 1000 are queued are dropped from upload but still reach the log file.
     */
    static int maxQueueSize = 1000;

    /**
     * True while logWriter is open and not rotating; addLogEntry buffers file lines only while it
     * is set.
     */
    private boolean fileReady;
    private FileWriter logWriter;
    boolean running;

    /**
     * Lets trySendBatch send a partial batch once more than 30000 ms pass without a new message.
     */
    private long lastLogTime = 0;

    /**
     * Lines waiting to be written to the file, guarded by this object's lock and replaced with a
     * new list by openLogFile.
     */
    private ArrayList<String> pendingLines;

    /**
     * Bytes written to the current file; reset to zero on rotation.
     */
    private long fileSize = 0;

    /**
     * Upload threshold only: console and file receive every level, and LogBatchSender drops
     * entries whose level is below this value, which defaults to INFO (2).
     */
    private static int logLevel = LogLevel.INFO.mLevel;
    /**
     * Static log methods read this; while it is null they only print to standard output.
     */
    private static OpenpathLogging instance = null;

    /**
     * instance and handler are set before deleteExternalLogs and openLogFile because both log, and
     * postLog drops messages while handler is null.
     */
    OpenpathLogging(OpenpathForegroundService s) {
        instance = this;
        service = s;
        uploadState = LogSyncManager.getInstance();
        queue = new ArrayList<>();
        // background thread priority
        loggingThread = new HandlerThread("logging", 10);
        loggingThread.start();
        handler = new Handler(loggingThread.getLooper());
        // Must run before openLogFile, since it returns at once when fileReady is already set.
        deleteExternalLogs();
        openLogFile();
    }

    /**
     * Levels are compared by mLevel (0 to 6); OFF at 6 lies above every real level, so setting it
     * stops all uploads, and toString supplies the bracketed label.
     */
    private enum LogLevel {
        VERBOSE("Verbose", 0),
        DEBUG("Debug", 1),
        INFO("Info", 2),
        WARNING("Warning", 3),
        ERROR("Error", 4),
        SEVERE("Severe", 5),
        OFF("", 6);

        private String mStringLevel;
        private int mLevel;
        LogLevel(String s, int i) {
            mStringLevel = s;
            mLevel = i;
        }

        @Override
        public String toString() {
            return mStringLevel;
        }
    }

    /**
     * Uploads one batch on the logging handler; each path ends in onBatchSent, which clears the
     * sending flag and reschedules the flush.
     */
    private class LogBatchSender implements Runnable {
        ArrayList<LogEntry> entries;
        LogBatchSender(ArrayList<LogEntry> batch) { entries = batch; }

        @Override
        public void run() {
            // Reporting failure keeps the entries queued so a later flush can retry them.
            if (cloudWatchClient == null || identityId == null ||
                    !streamReady || !service.canSendLogs()) {
                onBatchSent(false);
                return;
            }

            try {
                ArrayList<InputLogEvent> events = new ArrayList<>();
                for (LogEntry e : entries) {
                    // Filtered entries still count as sent; e.g. at level INFO (2) a DEBUG (1)
                    // entry is skipped and then removed from the queue.
                    if (e.level.mLevel >= logLevel) {
                        events.add(
                                new InputLogEvent()
                                        .withMessage(e.message)
                                        .withTimestamp(e.timestamp)
                        );
                    }
                }

                // A batch made up only of filtered entries counts as success so those entries
                // leave the queue.
                if (events.size() == 0) {
                    onBatchSent(true);
                    return;
                }

                uploadState.onLogUpload();
                // Colons in identityId become slashes; e.g. identity "a:b" and user 7 give stream
                // "a/b/mobile/7", the same name ensureLogStream creates.
                String logStream = identityId.replace(":", "/") +
                        "/mobile/" + userId;

                PutLogEventsRequest req =
                        new PutLogEventsRequest(baseLogGroup, logStream, events)
                                .withSequenceToken(sequenceToken);

                PutLogEventsResult res = cloudWatchClient.putLogEvents(req);
                sequenceToken = res.getNextSequenceToken();
                onBatchSent(true);
            } catch (InvalidSequenceTokenException e) {
                // Keeps the token the service expects so the next attempt uses it; the batch stays
                // queued because it is reported as failed.
                sequenceToken = e.getExpectedSequenceToken();
                v("invalid sequence token, next sequence token is: " + sequenceToken);
            } catch (AmazonServiceException e) {
                e("error sending logs", e);
                // Service-side errors turn uploads off until initCloudWatch is called again.
                cloudEnabled = false;
            } catch (AmazonClientException e) {
                e("error sending logs", e);
            } catch (Exception e) {
                e("general error sending logs", e);
            } finally {
                onBatchSent(false);
            }
        }
    }

    /**
     * Runs on the handler thread; each early exit reschedules itself, so the queue is checked
     * again 30 seconds later.
     */
    private void trySendBatch() {
        synchronized (OpenpathLogging.this) {
            if (queue.size() <= 0) {
                scheduleFlush();
                return;
            }

            long timeSinceLastLog = System.currentTimeMillis() - lastLogTime;
            // e.g. 5 queued entries with the last log 10 s ago wait; they go once 20 are queued or
            // once more than 30 s have passed.
            if (queue.size() < batchSize && timeSinceLastLog <= flushIntervalMs) {
                scheduleFlush();
                return;
            }

            if (sending || !cloudEnabled || !service.canSendLogs()) {
                scheduleFlush();
                return;
            }
            sending = true;

            // Takes up to batchSize entries from the front; null slots are skipped but still
            // counted, so later removal matches queue positions.
            int count = queue.size();
            ArrayList<LogEntry> batch = new ArrayList<>();
            pendingCount = 0;
            while (pendingCount < count && pendingCount < batchSize) {
                LogEntry e = queue.get(pendingCount);
                if (e != null) {
                    batch.add(e);
                }
                pendingCount += 1;
            }

            // PutLogEvents expects the events of one request in chronological order.
            Collections.sort(batch, OpenpathLogging::compareByTime);
            sendBatch(batch);
        }
    }

    private void sendBatch(ArrayList<LogEntry> batch) {
        handler.post(new LogBatchSender(batch));
    }

    private static int compareByTime(LogEntry a, LogEntry b) {
        return Long.compare(a.timestamp, b.timestamp);
    }

    /**
     * addLogEntry appends at the end, so entries added during the upload stay behind the removed
     * front slots; on failure nothing is removed and the batch is retried.
     */
    private void onBatchSent(boolean success) {
        sending = false;
        if (success) {
            for (int i = 0; i < pendingCount; i++) {
                if (queue.size() > 0) {
                    queue.remove(0);
                }
            }
            pendingCount = 0;
        }

        scheduleFlush();
    }

    /**
     * One reusable instance so removeCallbacks in scheduleFlush can cancel the pending run.
     */
    private Runnable flushTask = () -> OpenpathLogging.this.trySendBatch();

    /**
     * Cancelling first keeps at most one flush pending and restarts the 30-second timer on each
     * call.
     */
    private synchronized void scheduleFlush() {
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, flushIntervalMs);
    }

    /**
     * Maps file name to text with the newest files and newest lines first, capped near 768000
     * characters in total; pending lines are flushed first so recent messages are included.
     */
    HashMap<String, String> readLogFiles() throws IOException {
        flushToFile();

        String dir = service.getFilesDir() + feedbackDir;

        HashMap<String, String> compressed = new HashMap<>();

        ArrayList<String> logFiles = listLogFiles(dir);

        ArrayList<ArrayList<String>> fileLines = new ArrayList<>();

        for (String fileName : logFiles) {
            ArrayList<String> lines = new ArrayList<>();

            String path = dir + fileName;
            BufferedReader br = new BufferedReader(new FileReader(path));

            String curLine;
            while ((curLine = br.readLine()) != null) {
                lines.add(curLine);
            }
            br.close();
            // Reversed so that when the cap is reached the newest lines are the ones kept.
            Collections.reverse(lines);
            fileLines.add(lines);
        }

        // total characters returned across all files
        int maxLogSize = 768000;
        int currentSize = 0;

        for (int i = 0; i < logFiles.size(); i++) {
            String logFile = logFiles.get(i);
            ArrayList<String> lines = fileLines.get(i);

            String logs = "";
            for (String line : lines) {
                // Checked before each line, so the total can pass the cap by one line; e.g. at
                // 767990 a 50-character line is still added.
                if (currentSize >= maxLogSize) {
                    break;
                }

                logs += (line + "\n");
                currentSize += line.length() + 1;
            }

            if (logs.length() > 0) {
                compressed.put(logFile, logs);
            }
        }

        return compressed;
    }

    /**
     * Maps a renamed entry to the base64 text of a zip holding one file's lines, reading newest
     * files first until 7680000 characters (newlines not counted) are read; e.g. "log-123.txt"
     * read first becomes entry "log-1-123.txt".
     */
    HashMap<String, String> getZippedLogs() throws IOException {
        flushToFile();

        HashMap<String, String> compressed = new HashMap<>();
        String dir = service.getFilesDir() + feedbackDir;

        int totalSize = 0;
        // total characters read across all files before zipping
        int maxUploadSize = 7680000;
        int baseIdx = 1;
        for (String fn : listLogFiles(dir)) {
            String path = dir + fn;
            BufferedReader br = new BufferedReader(new FileReader(path));

            String curLine;
            StringBuilder logs = new StringBuilder();
            while ((curLine = br.readLine()) != null) {
                if (totalSize >= maxUploadSize) {
                    break;
                }

                logs.append(curLine);
                logs.append("\n");
                totalSize += curLine.length();
            }
            br.close();

            if (logs.length() > 0) {
                String entryName = fn.split("-")[0] + "-" + baseIdx +
                        "-" + fn.split("-")[1];

                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
                // The zip writes through the base64 encoder into the byte buffer; both closes must
                // happen before the buffer is read so the zip trailer and the final encoded bytes
                // are present.
                Base64OutputStream base64Output = new Base64OutputStream(byteOutput, Base64.DEFAULT);
                ZipOutputStream zipOutput = new ZipOutputStream(base64Output);

                ZipEntry entry = new ZipEntry(entryName);

                zipOutput.putNextEntry(entry);
                zipOutput.write(logs.toString().getBytes("UTF-8"));
                zipOutput.close();
                base64Output.close();

                String base64 = new String(byteOutput.toByteArray(), "UTF-8");

                v(fn + " " + logs.length() + " -> " + base64.length());
                compressed.put(entryName, base64);
                baseIdx += 1;
            }
        }

        return compressed;
    }

    /**
     * Runs on the handler after initCloudWatch; uploads wait until this sets streamReady, and on a
     * client error it only logs, leaving streamReady unchanged.
     */
    private void ensureLogStream() {
        try {
            String logStream = identityId.replace(":", "/") +
                    "/mobile/" + userId;
            DescribeLogStreamsRequest request =
                    new DescribeLogStreamsRequest(baseLogGroup)
                            .withLogStreamNamePrefix(logStream);

            DescribeLogStreamsResult discoveryResult =
                    cloudWatchClient.describeLogStreams(request);

            boolean found = false;
            // A prefix search can return longer names, so only an exact match counts.
            for (LogStream stream : discoveryResult.getLogStreams()) {
                if (stream.getLogStreamName().equals(logStream)) {
                    found = true;
                }
            }

            if (found) {
                sequenceToken = discoveryResult.getNextToken();
                v("log stream " + logStream + " exists");
                streamReady = true;
            } else {
                v("log stream " + logStream + " doesn't exist");
                CreateLogStreamRequest createLogStreamRequest = new
                        CreateLogStreamRequest(baseLogGroup, logStream);
                cloudWatchClient.createLogStream(createLogStreamRequest);
                v("log stream " + logStream + " created");
                streamReady = true;
            }
        } catch (AmazonClientException ace) {
            e("error updating cloudwatch credentials", ace);
        }
    }

    /**
     * Callable from any thread; posting moves queue and file-buffer work onto the logging thread.
     */
    private synchronized void postLog(String message, LogLevel level) {
        if (handler == null) {
            return;
        }

        handler.post(() -> addLogEntry(message, level));
    }

    /**
     * File lines are buffered only while fileReady, so messages arriving during rotation or after
     * a failed open never reach the file.
     */
    private void addLogEntry(String message, LogLevel level) {
        synchronized (this) {
            if (fileReady) {
                pendingLines.add(message + "\n");
            }
        }
        if (queue.size() < maxQueueSize) {
            queue.add(new LogEntry(message, level));
        }
        lastLogTime = System.currentTimeMillis();
        trySendBatch();
    }

    class LogEntry {
        String message;
        LogLevel level;
        long timestamp;
        LogEntry(String msg, LogLevel lvl) {
            message = msg;
            // Taken on the handler thread, so it is when the entry was processed, slightly after
            // the log call.
            timestamp = System.currentTimeMillis();
            level = lvl;
        }
    }

    /**
     * Builds "<date> [Level] [thread] [class:line] method > message"; a null message with a
     * throwable becomes its stack trace, and both null give empty text.
     */
    private static String formatMessage(LogLevel logLevel,
                                        String message, Throwable tr) {
        String result = "";

        if (message == null) {
            if (tr == null) {
                message = "";
            } else {
                message = Log.getStackTraceString(tr);
            }
        } else {
            if (tr != null) {
                message += "\n" + Log.getStackTraceString(tr);
            }
        }

        // the first frame outside this class after entering it is the caller
        boolean found = false;
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement t : stackTrace) {
            // If no frame outside this class follows, result stays empty and the message is
            // returned without a prefix.
            if (!found && t.getClassName().equals(className)) {
                found = true;
            } else if (found && !t.getClassName().equals(className)) {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                result = formatter.format(new Date()) +
                        " [" + logLevel.toString() + "]" +
                        " [" + Thread.currentThread().getName() + "]" +
                        " [" + t.getClassName() + ":" +
                        t.getLineNumber() + "] " + t.getMethodName() +
                        " >";
                break;
            }
        }

        if (result.length() > 0 && !Character.isWhitespace(result.charAt(0)))
            result += " ";
        result += message;
        return result;
    }

    /**
     * Reading instance once into a local means a concurrent shutdown cannot null it between the
     * check and the call.
     */
    private static void printLog(String message, LogLevel level) {
        System.out.println(message);

        OpenpathLogging logging = instance;
        if (logging == null) {
            return;
        }
        logging.postLog(message, level);
    }

    /**
     * Each public level method formats with its own level and optional throwable, then prints and
     * forwards the result.
     */
    public static void v(String message) {
        LogLevel level = LogLevel.VERBOSE;
        printLog(formatMessage(level, message, null), level);
    }

    public static void v(String message, Throwable tr) {
        LogLevel level = LogLevel.VERBOSE;
        printLog(formatMessage(level, message, tr), level);
    }

    public static void d(String message) {
        LogLevel level = LogLevel.DEBUG;
        printLog(formatMessage(level, message, null), level);
    }

    public static void d(String message, Throwable tr) {
        LogLevel level = LogLevel.DEBUG;
        printLog(formatMessage(level, message, tr), level);
    }

    public static void i(String message) {
        LogLevel level = LogLevel.INFO;
        printLog(formatMessage(level, message, null), level);
    }

    public static void w(String message) {
        LogLevel level = LogLevel.WARNING;
        printLog(formatMessage(level, message, null), level);
    }

    public static void e(String message) {
        LogLevel level = LogLevel.ERROR;
        printLog(formatMessage(level, message, null), level);
    }

    public static void e(String message, Throwable tr) {
        LogLevel level = LogLevel.ERROR;
        printLog(formatMessage(level, message, tr), level);
    }
    
    public static void s(String message) {
        LogLevel level = LogLevel.SEVERE;
        printLog(formatMessage(level, message, null), level);
    }

    public static void s(String message, Throwable tr) {
        LogLevel level = LogLevel.SEVERE;
        printLog(formatMessage(level, message, tr), level);
    }

    /**
     * Only the exact strings "Verbose", "Debug", "Info" and "Off" change the level; any other
     * string, "Warning" included, leaves it as it was.
     */
    void setLogLevel(String levelString) {
        // Filtering happens at send time, so this message is judged by whatever level is set when
        // its batch is uploaded.
        v("set log level to " + levelString);
        switch (levelString) {
            case "Verbose":
                logLevel = LogLevel.VERBOSE.mLevel;
                break;
            case "Debug":
                logLevel = LogLevel.DEBUG.mLevel;
                break;
            case "Info":
                logLevel = LogLevel.INFO.mLevel;
                break;
            case "Off":
                logLevel = LogLevel.OFF.mLevel;
                break;
        }
    }

    /**
     * Enables uploads and posts stream setup to the handler; batches are still held back until
     * ensureLogStream sets streamReady.
     */
    void initCloudWatch(String identityId, int userId, StaticCredentialsProvider credentials) {
        this.identityId = identityId;
        this.userId = userId;
        cloudWatchClient = new AmazonCloudWatchLogsClient(credentials);
        cloudWatchClient.setRegion(Region.getRegion("us-west-2"));
        cloudEnabled = true;
        handler.post(() -> OpenpathLogging.this.ensureLogStream());
    }

    /**
     * Stops uploads; queued entries remain and are sent after a later initCloudWatch.
     */
    void clearCredentials() {
        cloudEnabled = false;
        identityId = null;
        cloudWatchClient = null;
    }

    /**
     * One-time removal of log- files from the external files dir; the flag is set only when every
     * delete succeeds, so a failure makes the next construction retry.
     */
    private void deleteExternalLogs() {
        if (fileReady || PrefFlags.getFlag(
                service.getApplicationContext(), PrefFlags.EXTERNAL_LOGS_DELETED
        )) {
            return;
        }

        try {
            String prefix =
                    service.getExternalFilesDir(null).getPath() + "/";
            File file = new File(prefix);
            if (!file.exists() || file.list() == null) {
                return;
            }

            for (String fileName : file.list()) {
                if (!fileName.startsWith("log-")) continue;

                file = new File(prefix + fileName);
                if (!file.delete()) {
                    e("error deleting external log file " +
                        file);
                    return;
                }
            }

            PrefFlags.setFlag(
                service.getApplicationContext(),
                PrefFlags.EXTERNAL_LOGS_DELETED, true
            );
        } catch (Exception e) {
            e("error deleting external log files", e);
        }
    }

    /**
     * Returns log- names in descending lexical order, which is newest first while the embedded
     * millisecond timestamps have the same number of digits.
     */
    private ArrayList<String> listLogFiles(String dir) {
        ArrayList<String> logFiles = new ArrayList<>();

        File file = new File(dir);

        if (!file.exists() || file.list() == null || file.list().length <= 0) {
            return logFiles;
        }

        for (String fn : file.list()) {
            if (!fn.startsWith("log-")) continue;
            logFiles.add(fn);
        }

        Collections.sort(logFiles);
        Collections.reverse(logFiles);

        return logFiles;
    }

    /**
     * Does nothing while fileReady is set; otherwise prunes old files, opens a new
     * log-<millis>.txt in append mode and starts the flush thread the first time.
     */
    private void openLogFile() {
        if (fileReady) {
            return;
        }

        String dir = service.getFilesDir() + feedbackDir;
        String logFileName = "log-" + System.currentTimeMillis() + ".txt";
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }

            // keep at most four old files before opening a new one
            while (true) {
                File[] files = file.listFiles();
                // Every file in the directory counts toward the limit of 5, not just log- files.
                if (files == null || files.length < 5) {
                    break;
                }

                Date oldestDate = null;
                String oldestFile = "";
                for (String fn : file.list()) {
                    d("file = " + fn);
                    if (!fn.startsWith("log-")) {
                        continue;
                    }

                    // The timestamp comes from the name, e.g. "log-1000.txt" gives 1000 ms.
                    Date newDate = new Date(
                            Long.parseLong(fn.replace(".txt", "").split("-")[1])
                    );
                    if (oldestFile.isEmpty() || newDate.before(oldestDate)) {
                        oldestFile = fn;
                        oldestDate = newDate;
                    }
                }

                v("deleting old log file " + dir + oldestFile);
                File toDelete = new File(dir + oldestFile);
                // With no log- file left to delete, breaking out prevents an endless loop.
                if (oldestFile.isEmpty()) {
                    break;
                }
                if (!toDelete.delete()) {
                    e("error deleting old log file " + oldestFile);
                    break;
                }
            }

            v("opening new log file " + dir + logFileName);
            if (logWriter != null) {
                logWriter.close();
            }
            logWriter = new FileWriter(dir + logFileName, true);
        } catch (IOException e) {
            e("error setting up log file", e);
            logWriter = null;
        }
        
        // During rotation this list was just emptied by flushToFile, so no buffered lines are
        // lost.
        pendingLines = new ArrayList<>();
        // If opening failed, fileReady stays false and lines are not buffered for the file.
        fileReady = logWriter != null;
        running = true;
        if (flushThread == null) {
            flushThread = new Thread(writerTask);
            flushThread.start();
        }
    }

    /**
     * Drains pending lines into one write and flush, counts the bytes and may rotate; on an
     * IOException the drained lines are already removed and are lost.
     */
    final synchronized void flushToFile() {
        if (pendingLines.size() <= 0) {
            return;
        }
        uploadState.onLogFileWrite();

        String batch = "";
        try {
            while (pendingLines.size() > 0) {
                batch += pendingLines.remove(0);
            }
            logWriter.write(batch);
            logWriter.flush();

            // Counts bytes in the default charset; e.g. 250000 plus a 7000-byte batch gives
            // 257000, which triggers rotation.
            fileSize += batch.getBytes().length;
            rotateLogFile();
        } catch (IOException e) {
            e("error flushing logs", e);
        }
    }

    private synchronized void rotateLogFile() {
        if (fileSize < 500 * 512) {
            return;
        }

        d("file size = " + fileSize);
        // Clearing fileReady lets openLogFile proceed and stops addLogEntry buffering until the
        // new file is open.
        fileReady = false;
        fileSize = 0;
        openLogFile();
    }

    Runnable writerTask = new FileFlushTask(this);
    Thread flushThread;

    /**
     * Clearing instance last means later static log calls only print to standard output.
     */
    void shutdown() {
        running = false;
        flushThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        loggingThread.quit();
        instance = null;
    }
}
