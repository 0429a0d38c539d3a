// Stand-in for the Openpath-style SDK's log writer loop (not in the tree, not served): writes the
// pending log lines to the log file once a second while logging runs.
package com.norvevik.mobileaccesscore;

class FileFlushTask implements Runnable {
    private static final long INTERVAL_MS = 1000;

    private final OpenpathLogging logging;

    FileFlushTask(OpenpathLogging logging) {
        this.logging = logging;
    }

    @Override
    public void run() {
        while (logging.running) {
            logging.flushToFile();
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
