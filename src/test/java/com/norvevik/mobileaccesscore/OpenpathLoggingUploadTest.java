/*
 * Checks log upload: a local CloudWatchLogsServer is set as the aws.logs.endpoint, and
 * OpenpathForegroundService is created with Robolectric. The test then initialises the service's
 * logging with an identity id, a number and static credentials. It logs 40 INFO lines with one
 * verbose line among them, and reads back what reached log group "/op/titanium". With identity
 * "us-west-2:abc" and 7, the stream checked is "us-west-2/abc/mobile/7". The property must be set
 * before the service is created, and tearDown destroys the service before stopping the server.
 */
package com.norvevik.mobileaccesscore;

import static org.junit.Assert.assertTrue;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;

import java.util.List;

import openpathserver.CloudWatchLogsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Log upload - batches of log lines go to the identity's CloudWatch stream, in order, with sequence tokens. */
@RunWith(RobolectricTestRunner.class)
public class OpenpathLoggingUploadTest {
    private CloudWatchLogsServer server;
    private ServiceController<OpenpathForegroundService> service;

    @Before
    public void setUp() throws Exception {
        server = new CloudWatchLogsServer(0);
        server.start();
        System.setProperty("aws.logs.endpoint", server.baseUrl());
        service = Robolectric.buildService(OpenpathForegroundService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
        System.clearProperty("aws.logs.endpoint");
    }

    @Test
    public void uploadsABatchToTheIdentitysStreamLeavingOutLinesBelowTheLevel() throws Exception {
        // Upload starts only after this call; the lines below are what gets batched.
        service.get().logging.initCloudWatch("us-west-2:abc", 7,
                new StaticCredentialsProvider(new BasicAWSCredentials("key", "secret")));
        for (int i = 0; i < 40; i++) {
            if (i == 5) {
                // below the INFO threshold: it takes a place in the batch but is not uploaded
                OpenpathLogging.v("verbose line");
            }
            OpenpathLogging.i("line " + i);
        }

        // one batch is at most 20 queued lines; the rest waits for the next flush
        List<String> uploaded = awaitMessages(1);
        // Gives the rest of the first batch time to land before the stream is read again.
        Thread.sleep(200);
        uploaded = server.messages("/op/titanium", "us-west-2/abc/mobile/7");
        assertTrue(uploaded.toString(), uploaded.size() >= 10 && uploaded.size() < 20);
        for (int i = 0; i < uploaded.size(); i++) {
            // Each message ends with the calling method's name and "line i". Matching index i to
            // "line i" shows that order is kept and the verbose line left out.
            assertTrue(uploaded.get(i), uploaded.get(i).endsWith("] uploadsABatchToTheIdentitysStreamLeavingOutLinesBelowTheLevel > line " + i));
        }
    }

    /**
     * Polls the stream every 50 ms for up to 20 s and returns whatever is there at the deadline,
     * even if that is fewer than count messages.
     */
    private List<String> awaitMessages(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        List<String> messages = server.messages("/op/titanium", "us-west-2/abc/mobile/7");
        while (messages.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            messages = server.messages("/op/titanium", "us-west-2/abc/mobile/7");
        }
        return messages;
    }
}
