/*
 * Drives StatisticsUploader against a local statistics server that wants two event types. The
 * uploader passes every event until the server's answer is handled, and after that only the wanted
 * ones. Its request goes out on the thread pool it is given, through PlainHttp, a ServerConfig
 * that talks plain HTTP with HttpURLConnection. The test polls the filter, idling the main looper,
 * until the unwanted event comes back null, and the preferences are wiped after each test.
 */
package app.ble.gatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.jvm.functions.Function0;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import seosstats.StatisticsServer;

/**
 * Statistics: StatisticsUploader, when made, asks the statistics server (in the background, as
 * it schedules it) which events it wants, and from the answer on lets only those events through.
 * Its own HTTP client (PinnedHttpClient) can't be made here: its class reads its charset name from
 * a hidden string; so the request goes through a plain HTTP ServerConfig of the test's.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsUploaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = AppInfoSource.getPreferences(context);

    @After
    public void tearDown() {
        // commit writes synchronously, so the preferences are empty before the next test reads
        // them.
        preferences.edit().clear().commit();
    }

    @Test
    public void theServersListOfWantedEventsFiltersTheEvents() throws Exception {
        try (StatisticsServer server = StatisticsServer.start(0, "/statistics")) {
            server.want("INDOOR_OPENING", "SESSION");
            EventSource error = new EventSource(EventSource.EventType.ERROR);
            EventSource opening = new EventSource(EventSource.EventType.INDOOR_OPENING);

            StatisticsUploader uploader = new StatisticsUploader(context, "app", preferences, new PlainHttp(),
                    server.url() + "/device/", AsyncTask.THREAD_POOL_EXECUTOR);
            // The test relies on the answer not being handled yet at this point, so even ERROR,
            // which the server didn't ask for, still comes back.
            assertNotNull("every event is kept until the server answers", uploader.filter(error));

            // Polls for up to five seconds, every 20 ms, and idles the main looper each round so
            // any work the uploader posts there also runs. On a time-out the loop simply ends, and
            // the asserts below report the failure.
            long end = System.currentTimeMillis() + 5000;
            while (uploader.filter(error) != null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one request arrives, at the path the uploader was given. After it, ERROR is
            // dropped (null) and INDOOR_OPENING comes back equal to the event passed in.
            assertEquals(1, server.asked().size());
            assertEquals("/statistics/device/", server.asked().get(0));
            assertNull(uploader.filter(error));
            assertEquals(opening, uploader.filter(opening));
        }
    }

    /** Sends the uploader's requests over plain HTTP. */
    private static final class PlainHttp implements ServerConfig {
        @Override
        public HttpResponse send(String url, String body, HttpMethod method) {
            return execute(url, "application/json", body, method);
        }

        @Override
        public HttpResponse sendWithoutBody(String url, HttpMethod method) {
            return execute(url, "application/json", null, method);
        }

        @Override
        public HttpResponse execute(String url, String mediaType, String body, HttpMethod method) {
            try {
                // getResponseCode sends the request. Statuses from 400 up are read from the error
                // stream, which can be null when there is no body; the null check then leaves the
                // body empty.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method.name());
                int status = connection.getResponseCode();
                try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    if (in != null) in.transferTo(out);
                    return new HttpResponse(status, out.toString(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // I/O failures surface as HttpException rather than a checked IOException.
                throw new HttpException(e.getMessage(), e);
            }
        }

        @Override
        public Function0<HttpResponse> sendDeferred(String url, HttpMethod method) {
            // Nothing is sent until the returned function is invoked.
            return () -> sendWithoutBody(url, method);
        }
    }
}
