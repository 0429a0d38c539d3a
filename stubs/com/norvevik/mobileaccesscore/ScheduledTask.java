// Stand-in for the Openpath-style SDK's reader task owner (not in the tree, not served): what a
// ReaderConnection reports to, and the base of the tasks that run a request on it.
package com.norvevik.mobileaccesscore;

abstract class ScheduledTask {

    abstract class ScheduledTaskBase implements Runnable {
        final TaskRequest request;

        ScheduledTaskBase(TaskRequest request) {
            this.request = request;
        }
    }

    abstract void handle(TaskRequest request);

    abstract void requestAutoUnlock(ReaderConnection reader, int requestId);

    abstract void onApiResponse(ReaderConnection reader, int requestId, String response);

    abstract void onTlsReady(ReaderConnection reader);

    /** The reader's link failed (TLS) while no request was pending on it. */
    abstract void onLinkFailed(ReaderConnection reader);

    abstract void onReaderInRange(ReaderConnection reader);

    abstract void onReaderOutOfRange(ReaderConnection reader);
}
