// Stand-in for the Openpath-style SDK's request timeout (not in the tree, not served): a request
// still pending when it fires is dropped and answered with no response.
package com.norvevik.mobileaccesscore;

class RequestTimeoutTask implements Runnable {
    private final ReaderConnection reader;

    RequestTimeoutTask(ReaderConnection reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        if (reader.requestPending) {
            int requestId = reader.pendingRequestId;
            OpenpathLogging.w("reader " + reader.getReaderId() + " api request " + requestId + " timed out");
            reader.cancelRequest(requestId);
            reader.readerCallback.onApiResponse(reader, requestId, null);
        }
    }
}
