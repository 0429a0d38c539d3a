// Stand-in for the TrueTime library (not served by Maven Central): network time from an NTP
// server, asked through commons-net. The server is the setting "truetime.ntp.host" (a system
// property); without it initialize fails and callers keep the device clock.
package com.instacart.library.truetime;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

public class TrueTime {
    private static volatile Long offsetMillis;

    private int timeoutMillis = 30000;

    public static TrueTime build() {
        return new TrueTime();
    }

    public TrueTime withConnectionTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public void initialize() throws IOException {
        String host = System.getProperty("truetime.ntp.host");
        if (host == null) {
            throw new IOException("No NTP server set (truetime.ntp.host)");
        }
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(java.time.Duration.ofMillis(timeoutMillis));
        try {
            TimeInfo info = client.getTime(InetAddress.getByName(host));
            info.computeDetails();
            if (info.getOffset() == null) {
                throw new IOException("No offset from " + host);
            }
            offsetMillis = info.getOffset();
        } finally {
            client.close();
        }
    }

    /** The network time; fails when initialize has not succeeded. */
    public static Date now() {
        Long offset = offsetMillis;
        if (offset == null) {
            throw new IllegalStateException("TrueTime was not initialized");
        }
        return new Date(System.currentTimeMillis() + offset);
    }
}
