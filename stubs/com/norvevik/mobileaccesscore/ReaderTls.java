// Stand-in for the Openpath-style SDK's reader TLS settings (not in the tree, not served): the
// SSLContext that trusts the readers, the host name each reader's certificate carries
// ("<readerId>.<domain>") and the user agent of the requests.
package com.norvevik.mobileaccesscore;

import javax.net.ssl.SSLContext;

class ReaderTls {

    static class TlsConfig {
        private final SSLContext sslContext;
        private final String domain;
        private final String userAgent;

        TlsConfig(SSLContext sslContext, String domain, String userAgent) {
            this.sslContext = sslContext;
            this.domain = domain;
            this.userAgent = userAgent;
        }

        SSLContext getSslContext() {
            return sslContext;
        }

        String getReaderHost(int readerId) {
            return readerId + "." + domain;
        }

        String getUserAgent() {
            return userAgent;
        }
    }
}
