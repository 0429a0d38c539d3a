// Stand-in for the Openpath-style SDK's reader start step (not in the tree, not served): once the
// BLE link is ready, the TLS handshake starts.
package com.norvevik.mobileaccesscore;

class StartTask implements Runnable {
    private final ReaderConnection reader;

    StartTask(ReaderConnection reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        reader.startTlsHandshake();
    }
}
