// Stand-in for the Openpath-style SDK's link failure step (not in the tree, not served): a failed
// TLS exchange closes the reader's link, so the next request connects afresh; a pending request is
// answered with no response, and the task owner answers a request it held for the handshake.
package com.norvevik.mobileaccesscore;

class FailureTask implements Runnable {
    private final ReaderConnection reader;

    FailureTask(ReaderConnection reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.attempts++;
        boolean pending = reader.requestPending;
        int requestId = reader.pendingRequestId;
        reader.closeConnection();
        if (pending) {
            reader.readerCallback.onApiResponse(reader, requestId, null);
        } else {
            reader.readerCallback.onLinkFailed(reader);
        }
    }
}
