// Stand-in for the Openpath-style SDK's reader request (not in the tree, not served): an HTTP
// request for one reader, sent over its TLS link.
package com.norvevik.mobileaccesscore;

import java.util.HashMap;

class TaskRequest {
    final int readerId;
    final String path;
    final HashMap<String, String> headers;
    final String body;
    final int requestId;
    final int timeoutMillis;

    TaskRequest(int readerId, String path, HashMap<String, String> headers, String body, int requestId, int timeoutMillis) {
        this.readerId = readerId;
        this.path = path;
        this.headers = headers;
        this.body = body;
        this.requestId = requestId;
        this.timeoutMillis = timeoutMillis;
    }
}
